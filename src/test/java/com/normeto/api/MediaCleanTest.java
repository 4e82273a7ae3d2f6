/*
 * Checks that AlarmService's cleanup deletes a media file only when it is both old and unused. An
 * eight-day-old file no program names is deleted, while an equally old plan file and a fresh
 * unused file stay.
 */
package com.normeto.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.normeto.api.init.AdInitializer;
import com.normeto.api.service.AlarmService;
import com.normeto.api.utils.MediaDownloadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaCleanTest {

    @Test
    public void theDailyAlarmDeletesOldFilesNoProgramUses() throws Exception {
        PlayAdsTest.activatedPosition("screen-5", "currency", new PlayAdsTest.RecordingCallback());
        Host.await("the plan's files", () -> AdInitializer.getAllAdPosPrograms().containsKey("currency")
                && AdInitializer.getAllAdPosPrograms().get("currency").stream().allMatch(program -> program.getReady()));
        File media = MediaDownloadUtil.getMediaCacheDir(Host.app());
        // 8 * 24 * 3600 is 691200, which fits in an int. The 1000L factor makes the product the
        // long 691,200,000 ms.
        long eightDaysAgo = System.currentTimeMillis() - 8 * 24 * 3600 * 1000L;
        File used = new File(media, "a1.jpg");
        File unused = new File(media, "gone.jpg");
        File recent = new File(media, "recent.jpg");
        // createNewFile is true only for a new file, so both names must be free here.
        // setLastModified fails on a missing file, so a1.jpg must already be present from the
        // plan's download.
        assertTrue(unused.createNewFile() && recent.createNewFile());
        assertTrue(used.setLastModified(eightDaysAgo) && unused.setLastModified(eightDaysAgo));

        // Starts the service once with flags 0 and start ID 1, then gives the looper 100 ms before
        // the checks.
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        Host.run(100);
        assertFalse(unused.exists());
        assertTrue(used.exists());
        assertTrue(recent.exists());
    }
}
