/*
 * Reads a post page with classpostwesing and sends each kind of httpjob_ser request through
 * httputils, with main as the target. Every wait goes through AppHost.waitFor, which runs the host
 * loop until the named event reaches main. Server requests are taken in order, so each check
 * matches the request sent just before it.
 */
package com.video.sing.downloader.forwesing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import anywheresoftware.b4a.keywords.Common;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;

/** Reading a post, and HTTP jobs through httputils. */
public class HttpTest extends ServerTest {
    @Before
    public void startMain() {
        AppHost.startMain(null);
    }

    private Object read(classpostwesing post) throws Exception {
        // The post raises "complete" with "OK" or "ERROR", which is returned as is.
        return AppHost.waitFor("complete", post._laythongtin());
    }

    interface Request {
        void send(httpjob_ser j) throws Exception;
    }

    /** Sends a job, with main as its target, and waits for its JobDone. */
    private static httpjob_ser run(Request request) throws Exception {
        httpjob_ser j = new httpjob_ser();
        j._initialize(main.processBA, "test", main.getObject());
        request.send(j);
        assertSame(j, AppHost.waitFor("jobdone", j));
        return j;
    }

    @Test
    public void readsEveryFieldOfAPost() throws Exception {
        String base = base();
        server.enqueue(new MockResponse().setBody(String.format(PAGE, base)));
        classpostwesing post = new classpostwesing();
        post._initialize(main.processBA, url("/share"));
        assertEquals("OK", read(post));
        assertTrue(post._ismv);
        // Expects every field taken from the page's data, with play urls pointing back at the
        // server. In nick, the [em] markers are dropped while their text e1 stays; &apos; and
        // &quot; are decoded but &amp; is kept as written.
        assertEquals("s1|https://x/s1|Song|Singer|c.jpg|950|" + base + "/song.m4a|" + base + "/video.mp4|e1Tom's \"x\" &amp;|hi|a.jpg|12",
                String.join("|", post._shareid, post._link, post._song_name, post._singer_name, post._cover, "" + post._score,
                        post._playurl, post._playurl_video, post._nick, post._content, post._avatar, "" + post._play_num));
    }

    @Test
    public void aPageThatFailsGivesErrorAndKeepsTheFields() throws Exception {
        // The first read gets a 404; the second gets the page, but the connection drops in the
        // middle of its body.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody(PAGE).setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        classpostwesing post = new classpostwesing();
        post._initialize(main.processBA, url("/share"));
        post._song_name = "before";
        assertEquals("ERROR", read(post));
        // A failed read must leave fields set before it unchanged.
        assertEquals("before", post._song_name);
        // a page cut off mid-body leaves no temp file behind
        assertEquals("ERROR", read(post));
        // The last task id belongs to the cut-off read, so its temp file must be gone.
        assertFalse(new File(httputils._tempfolder, "" + httputils._taskcounter).exists());
    }

    @Test
    public void sendsGetsAndPostsWithTheirBodies() throws Exception {
        // Six responses are queued, but only five requests are expected, because the file missing
        // from assets is never sent.
        for (int i = 0; i < 6; i++) server.enqueue(new MockResponse());
        // Name and value pairs go into a query string: a space becomes "+", "&" becomes %26, and é
        // is sent as its UTF-8 bytes %C3%A9.
        run(j -> j._download2(url("/q"), new String[] {"a b", "1&2", "c", "é"}));
        RecordedRequest r = server.takeRequest();
        assertEquals("GET /q?a+b=1%262&c=%C3%A9 HTTP/1.1", r.getRequestLine());

        run(j -> {
            j._username = "user";
            j._password = "pass";
            j._postjson(url("/j"), "{\"a\":1}");
        });
        r = server.takeRequest();
        // The user name and password must produce a Basic Authorization header, and the JSON body
        // must be sent with the application/json type.
        assertEquals("POST {\"a\":1} application/json Basic dXNlcjpwYXNz", r.getMethod() + " " + r.getBody().readUtf8() + " "
                + r.getHeader("Content-Type") + " " + r.getHeader("Authorization"));

        run(j -> j._poststring(url("/s"), "text é"));
        assertEquals("text é", server.takeRequest().getBody().readUtf8());
        run(j -> j._postbytes(url("/b"), new byte[] {1, 2, 3}));
        assertArrayEquals(new byte[] {1, 2, 3}, server.takeRequest().getBody().readByteArray());

        File f = new File(Common.File.getDirInternalCache(), "up.txt");
        Files.writeString(f.toPath(), "file body");
        run(j -> j._postfile(url("/f"), f.getParent(), f.getName()));
        assertEquals("file body", server.takeRequest().getBody().readUtf8());
        // Posting a file that does not exist in assets must send nothing, leaving the server count
        // at five.
        httpjob_ser assets = new httpjob_ser();
        assets._initialize(main.processBA, "assets", main.getObject());
        assets._postfile(url("/f"), Common.File.getDirAssets(), "up.txt");
        AppHost.runUntil(() -> false, 300);
        assertEquals(5, server.getRequestCount());
    }

    @Test
    public void readsTheResultUntilReleasedAndReportsAFailure() throws Exception {
        // The test expects an image two pixels wide and its exact bytes back from the job.
        byte[] png = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAADCAIAAAA2iEnWAAAAEElEQVR42mP4z8AARAwoFABE0AX7TM5xDwAAAABJRU5ErkJggg==");
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(png)));
        server.enqueue(new MockResponse().setBody("héllo"));
        server.enqueue(new MockResponse().setResponseCode(500));
        httpjob_ser j = run(job -> job._download(url("/p")));
        assertTrue(j._success);
        assertEquals(2, j._getbitmap().getObject().getWidth());
        assertArrayEquals(png, j._getinputstream().getObject().readAllBytes());
        // _release must delete the job's temp file.
        j._release();
        assertFalse(new File(httputils._tempfolder, j._taskid).exists());

        j = run(job -> job._download(url("/t")));
        assertEquals("h\u00e9llo", j._getstring());
        // Read as ISO-8859-1, the two UTF-8 bytes of é become the two characters Ã©.
        assertEquals("hÃ©llo", j._getstring2("ISO-8859-1"));

        // A 500 response ends the job as failed with a non-empty error message.
        j = run(job -> job._download(url("/e")));
        assertFalse(j._success);
        assertNotEquals("", j._errormessage);
    }
}
