/*
 * Drives downloadewesingnow through the same StartDownload call that main makes, against the mock
 * server. AppHost.runUntil creates the service when it is asked to start and advances the main
 * looper, so every wait on service state goes through it. The tests cover the foreground
 * notification, the wake lock, duplicate requests, progress, the saved file, cancelling at two
 * points and the broadcast receiver.
 */
package com.video.sing.downloader.forwesing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import anywheresoftware.b4a.keywords.Common;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

/** The download service, with main as its Target, and its receiver. */
public class DownloadTest extends ServerTest {
    @Before
    public void startMain() {
        // main must be running before a request, because its processBA makes the call and main is
        // the Target of every download.
        AppHost.startMain(null);
    }

    /** Asks the service for a download as main does. */
    private String request(String path) {
        downloadewesingnow._downloaddata dd = new downloadewesingnow._downloaddata();
        dd.Initialize();
        dd.url = url(path);
        dd.Target = main.getObject();
        dd.EventName = "dl";
        Common.CallSubDelayed2(main.processBA, downloadewesingnow.getObject(), "StartDownload", dd);
        // The url is returned because it is the key of the service's _jobs map and appears in the
        // "Complete" log.
        return dd.url;
    }

    private static boolean running(String url) throws Exception {
        // processBA stays null until the service has been created, since newProcess clears it
        // before each test.
        return AppHost.runUntil(() -> downloadewesingnow.processBA != null && downloadewesingnow._jobs.ContainsKey(url), 5_000);
    }

    @Test
    public void downloadsInTheForegroundWithProgressAndSavesTheFile() throws Exception {
        byte[] body = new byte[200_000];
        new Random(1).nextBytes(body);
        // 200,000 bytes sent in 50,000-byte chunks every 300 ms take about a second, long enough
        // for several progress events.
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)).throttleBody(50_000, 300, TimeUnit.MILLISECONDS));
        downloadewesingnow._thumuc = "Video";
        downloadewesingnow._tenfile = "song.mp4";
        String url = request("/v.mp4");
        assertTrue(running(url));
        ShadowService service = shadowOf(downloadewesingnow.mostCurrent);
        assertEquals("Downloading file...song.mp4", service.getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The same url while the first download still runs must be refused with a toast, not
        // started twice.
        request("/v.mp4");
        assertTrue(AppHost.runUntil(() -> ShadowToast.showedToast("Ignoring duplicate request."), 5_000));

        // The listing log appears only after dl_Complete, so it marks the end of the whole
        // download.
        assertTrue(AppHost.runUntil(() -> AppHost.logged("{tt=1, loai=Video, ten=song.mp4"), 20_000));
        assertTrue(AppHost.logged("Complete " + url + " success: true"));
        List<String> progress = ShadowLog.getLogs().stream().map(l -> l.msg).filter(m -> m.startsWith("Progress")).collect(Collectors.toList());
        assertTrue(progress.size() > 1);
        // The last progress event reports every byte against the Content-Length total.
        assertEquals("Progress 200000 / 200000", progress.get(progress.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(new File(publiccodewesing._duongdanmacdinh(main.processBA, "Video"), "song.mp4").toPath()));
        assertTrue(ShadowToast.showedToast("Download succesfull  song.mp4"));
        assertTrue(service.isForegroundStopped());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void cancelsADownloadAfterOrBeforeItsStreamOpens() throws Exception {
        // 100,000 bytes at 1,000 a second keep the first download open long enough to cancel it
        // mid-body.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[100_000])).throttleBody(1_000, 1, TimeUnit.SECONDS));
        // The second response holds its headers for a second, so a cancel arrives before the body
        // stream opens and takes the branch in httputils that closes the stream at once.
        server.enqueue(new MockResponse().setBody("x").setHeadersDelay(1, TimeUnit.SECONDS));
        downloadewesingnow._thumuc = "Music";
        downloadewesingnow._tenfile = "a.m4a";
        String slow = request("/slow");
        assertTrue(running(slow));
        httpjob_ser slowJob = (httpjob_ser) downloadewesingnow._jobs.Get(slow);
        downloadewesingnow._jobtag slowTag = (downloadewesingnow._jobtag) slowJob._tag;
        // Waits until some bytes have been counted, which proves the stream is open before
        // cancelling.
        assertTrue(AppHost.runUntil(() -> slowTag.CountingStream.IsInitialized() && slowTag.CountingStream.getCount() > 0, 5_000));
        downloadewesingnow._canceldownload(slow);
        assertTrue(AppHost.runUntil(() -> AppHost.logged("Complete " + slow + " success: false"), 10_000));
        // A cancelled transfer must leave no temp file under its task id.
        assertFalse(new File(httputils._tempfolder, slowJob._taskid).exists());

        String late = request("/late");
        assertTrue(running(late));
        downloadewesingnow._canceldownload(late);
        assertTrue(AppHost.runUntil(() -> AppHost.logged("Complete " + late + " success: false"), 10_000));
        assertFalse(new File(publiccodewesing._duongdanmacdinh(main.processBA, "Music"), "a.m4a").exists());

        // A url with no running job only shows a toast.
        downloadewesingnow._canceldownload("http://127.0.0.1:1/unknown");
        assertEquals("Ignoring cancel request.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theReceiverStartsTheServiceWithTheIntentHandedOn() {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast targets the service's receiver class directly, and the receiver must start
        // the service with the received intent in the "b4a_internal_intent" extra.
        app.sendBroadcast(new Intent("wake").setClass(app, downloadewesingnow.downloadewesingnow_BR.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(downloadewesingnow.class.getName(), started.getComponent().getClassName());
        assertEquals("wake", ((Intent) started.getParcelableExtra("b4a_internal_intent")).getAction());
    }
}
