/*
 * Checks classdataiwesing against real files written in the app's default external folders. Each
 * test starts a new process and main without a link, so main.processBA exists for the folder
 * helper and the list.
 */
package com.video.sing.downloader.forwesing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The list of downloads, renaming one, and file names. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private final classdataiwesing data = new classdataiwesing();

    @Before
    public void startMain() {
        AppHost.newProcess();
        AppHost.startMain(null);
    }

    /**
     * Fails the test if the file already exists, and sets its modified time so the list order is
     * known.
     */
    private static File file(String dir, String name, long modified) throws Exception {
        File f = new File(dir, name);
        assertTrue(f.createNewFile());
        assertTrue(f.setLastModified(modified));
        return f;
    }

    @Test
    public void listsAKindNewestFirstNumberedFromOneWithThreeLetterExtensionsOnly() throws Exception {
        String video = publiccodewesing._duongdanmacdinh(main.processBA, "Video");
        file(video, "old.mp4", 1_000_000);
        file(video, "new.m4a", 3_000_000);
        file(video, "clip.webm", 2_000_000);
        file(publiccodewesing._duongdanmacdinh(main.processBA, "Music"), "other.m4a", 4_000_000);
        data._initialize(main.processBA, 0);
        assertEquals(2, data._danhsachfiledatai.getSize());
        assertEquals(Map.of("tt", 1, "loai", "Video", "ten", "new.m4a", "ngaygio", 3_000_000L), data._danhsachfiledatai.Get(0));
        assertEquals(Map.of("tt", 2, "loai", "Video", "ten", "old.mp4", "ngaygio", 1_000_000L), data._danhsachfiledatai.Get(1));
        // No dialog may still be showing once the list has loaded.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void renamesAFileAndReportsAMissingOne() throws Exception {
        String dir = publiccodewesing._duongdanmacdinh(main.processBA, "Music");
        File from = file(dir, "a.m4a", 1_000_000);
        data._initialize(main.processBA, 1);
        assertTrue(data._renamefile(from.getPath(), dir + "/b.m4a"));
        assertFalse(from.exists());
        assertTrue(new File(dir, "b.m4a").exists());
        // The source is gone after the first rename, so a second rename of it must return false.
        assertFalse(data._renamefile(from.getPath(), dir + "/c.m4a"));
    }

    @Test
    public void splitsFileNames() throws Exception {
        assertEquals("b.song.mp4", data._getfilename("/a/b.song.mp4"));
        assertEquals("b.song", data._getbasename("/a/b.song.mp4"));
        assertEquals("mp4", data._getfileext("/a/b.song.mp4"));
        // A name with no slash comes back whole.
        assertEquals("plain", data._getfilename("plain"));
    }
}
