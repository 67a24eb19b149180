/*
 * Base of the tests that need HTTP. Before each test it starts a MockWebServer on a free loopback
 * port and then resets the process through newProcess, and after each test it shuts the server
 * down. Its @Before runs before those of subclasses, so the process is reset before main starts.
 */
package com.video.sing.downloader.forwesing;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app in a new process, against a MockWebServer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    /**
     * A page whose script sets window.__DATA__ to a post. %1$s is filled with base(), so both play
     * urls point back at the mock server.
     */
    static final String PAGE = "<script>window.__DATA__ = {\"isMV\":true,\"shareid\":\"s1\",\"share\":{\"link\":\"https://x/s1\"},"
            + "\"detail\":{\"kg_nick\":\"k\",\"song_name\":\"Song\",\"singer_name\":\"Singer\",\"cover\":\"c.jpg\",\"score\":950,"
            + "\"file_mid\":\"m\",\"playurl\":\"%1$s/song.m4a\",\"playurl_video\":\"%1$s/video.mp4\","
            + "\"nick\":\"[em]e1[/em]Tom&apos;s &quot;x&quot; &amp;\",\"content\":\"hi\",\"avatar\":\"a.jpg\",\"play_num\":12}}; </script>";
    final MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        AppHost.newProcess();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    String url(String path) {
        return server.url(path).toString();
    }

    /** The server's root, without the closing slash. */
    String base() {
        return url("").replaceAll("/$", "");
    }
}
