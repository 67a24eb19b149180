package com.video.sing.downloader.forwesing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 1: main started with a shared link. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        AppHost.newProcess();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void aSharedLinkDownloadsThePostsVideoAndListsIt() throws Exception {
        String base = server.url("").toString().replaceAll("/$", "");
        server.enqueue(new MockResponse().setBody(String.format(HttpTest.PAGE, base, base)));
        server.enqueue(new MockResponse().setBody("video bytes"));
        AppHost.startMain(server.url("/share").toString());
        assertTrue(AppHost.runUntil(() -> AppHost.logged("{tt=1, loai=Video, ten=Song.mp4"), 20_000));
        assertEquals("video bytes", Files.readString(new File(publiccodewesing._duongdanmacdinh(main.processBA, "Video"), "Song.mp4").toPath()));
        server.takeRequest();
        assertEquals("/video.mp4", server.takeRequest().getPath());
    }

    @Test
    public void aLinkThatFailsShowsAToastAndSavesNothing() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        AppHost.startMain(server.url("/share").toString());
        assertTrue(AppHost.runUntil(() -> ShadowToast.showedToast("Could not read the post."), 10_000));
        assertEquals(0, new File(publiccodewesing._duongdanmacdinh(main.processBA, "Video")).list().length);
        assertEquals(0, new File(publiccodewesing._duongdanmacdinh(main.processBA, "Music")).list().length);
    }
}
