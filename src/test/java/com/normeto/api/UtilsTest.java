/*
 * Checks helper utilities on their own. These are traffic counters formatted as megabyte strings
 * under a shadowed TrafficStats, name cleaning, and file names from paths and URLs. Device ids are
 * checked for persistence, and media downloads for landing in the stored folder, with a failed
 * download leaving no file.
 */
package com.normeto.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.TrafficStats;
import android.os.Environment;

import com.normeto.api.common.constant.SPConstants;
import com.normeto.api.common.utils.DeviceIdUtils;
import com.normeto.api.common.utils.FileUtils;
import com.normeto.api.common.utils.MediaFileUtils;
import com.normeto.api.common.utils.MyPackageManager;
import com.normeto.api.common.utils.PreferenceUtils;
import com.normeto.api.common.utils.StringUtil;
import com.normeto.api.utils.MediaDownloadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** A device whose counters say this app received 1.5 MB and sent nothing. */
    @Implements(TrafficStats.class)
    public static class ShadowCountingTrafficStats {
        /**
         * 1572864 bytes is 1.5 × 1048576, so the expected string uses 1024-based megabytes and
         * gives 1.5M.
         */
        @Implementation
        protected static long getUidRxBytes(int uid) {
            return 1572864;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            // UNSUPPORTED is -1, and the expected 0.0M shows it is treated as no traffic rather
            // than a negative amount.
            return TrafficStats.UNSUPPORTED;
        }
    }

    @Test
    @Config(shadows = ShadowCountingTrafficStats.class)
    public void trafficCountersAreMegabyteStrings() {
        MyPackageManager counters = new MyPackageManager(Host.app());
        counters.getData();
        assertEquals("1.5M", counters.getStrUidRxBytes());
        assertEquals("0.0M", counters.getStrUidTxBytes());
    }

    @Test
    public void namesLoseWhitespaceStarsAndBars() {
        // Spaces, tab, newline, star and bar are all removed, while the comma between names is
        // kept.
        assertEquals("currency,payment", StringUtil.replaceSpChar(" currency,\t*pay|ment\n"));
    }

    @Test
    public void fileNamesComeFromPathsAndUrls() {
        assertEquals("banner", FileUtils.getFileNameNoExtension("http://host/files/banner.png"));
        // Only the last extension is dropped, so archive.tar.gz becomes archive.tar.
        assertEquals("archive.tar", MediaFileUtils.getFileTitle("/media/archive.tar.gz"));
        // A name with no dot comes back whole.
        assertEquals("README", FileUtils.getFileNameNoExtension("/media/README"));
    }

    @Test
    public void aSavedDeviceIdIsKeptAndAMissingOneIsMadeOnce() {
        // Preferences are initialised first because the device id is read from and stored in them.
        PreferenceUtils.initPreference(Host.app(), "test", 0);
        String made = DeviceIdUtils.getDeviceId(Host.app());
        // With no saved id one is made, and a second call returns the same value, so the first
        // call stores it.
        assertFalse(made.isEmpty());
        assertEquals(made, DeviceIdUtils.getDeviceId(Host.app()));
        DeviceIdUtils.saveDeviceID("screen-16");
        assertEquals("screen-16", DeviceIdUtils.getDeviceId(Host.app()));
        // A saved id replaces the one made earlier and is written under DEVICE_ID.
        assertEquals("screen-16", PreferenceUtils.getString(SPConstants.DEVICE_ID, ""));
    }

    @Test
    public void mediaGoesToTheSavedFolderAndAFailedDownloadLeavesNoFile() throws Exception {
        PreferenceUtils.initPreference(Host.app(), "test", 0);
        PreferenceUtils.setString(SPConstants.DEVICE_MEDIA_PATH, "/signage/media");
        File dir = MediaDownloadUtil.getMediaCacheDir(Host.app());
        // The leading slash of the stored path is taken relative to external storage, not the file
        // system root, and the folder is created.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "signage/media"), dir);
        assertTrue(dir.isDirectory());
        assertEquals(new File(dir, "a1.jpg"), MediaDownloadUtil.saveFile("test", Host.app(),
                Host.PLATFORM.url() + "/advertise/file/a1.png", "a1.jpg"));
        try {
            // The platform has no none.png, so saveFile must throw IOException. The catch checks
            // that a1.jpg is intact and the folder still holds one file, so no partial none.jpg
            // remains.
            MediaDownloadUtil.saveFile("test", Host.app(), Host.PLATFORM.url() + "/advertise/file/none.png", "none.jpg");
            fail("a missing file was saved");
        } catch (IOException expected) {
            assertNotEquals(0, new File(dir, "a1.jpg").length());
            assertEquals(1, dir.list().length);
        }
    }
}
