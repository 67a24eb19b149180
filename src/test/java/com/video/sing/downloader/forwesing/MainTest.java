/*
 * Starts main with a share link, as the share sheet does, and follows the whole path from reading
 * the post through download and listing.
 */
package com.video.sing.downloader.forwesing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** main started with a shared link. */
public class MainTest extends ServerTest {
    @Test
    public void aSharedLinkDownloadsThePostsVideoAndListsIt() throws Exception {
        // The first response is the post page, with its play urls filled in with the server's
        // base; the second is the video body.
        server.enqueue(new MockResponse().setBody(String.format(PAGE, base())));
        server.enqueue(new MockResponse().setBody("video bytes"));
        AppHost.startMain(url("/share"));
        assertTrue(AppHost.runUntil(() -> AppHost.logged("{tt=1, loai=Video, ten=Song.mp4"), 20_000));
        assertEquals("video bytes", Files.readString(new File(publiccodewesing._duongdanmacdinh(main.processBA, "Video"), "Song.mp4").toPath()));
        // The first request is the share page; because the page sets isMV, the second must be for
        // the video url.
        server.takeRequest();
        assertEquals("/video.mp4", server.takeRequest().getPath());
    }

    @Test
    public void aLinkThatFailsShowsAToastAndSavesNothing() throws Exception {
        // Only a 404 is queued, so the post fails, a toast is shown and neither folder gets a
        // file.
        server.enqueue(new MockResponse().setResponseCode(404));
        AppHost.startMain(url("/share"));
        assertTrue(AppHost.runUntil(() -> ShadowToast.showedToast("Could not read the post."), 10_000));
        assertEquals(0, new File(publiccodewesing._duongdanmacdinh(main.processBA, "Video")).list().length);
        assertEquals(0, new File(publiccodewesing._duongdanmacdinh(main.processBA, "Music")).list().length);
    }
}
