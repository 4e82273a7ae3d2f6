package com.normeto.api;

import static org.junit.Assert.assertTrue;

import com.normeto.api.common.utils.PreferenceUtils;
import com.normeto.api.utils.MediaDownloadUtil;
import com.normeto.api.view.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DefaultAdsTest {

    @Test
    public void aPositionWhosePullFailsPlaysItsDefaultAds() {
        AdView adView = PlayAdsTest.activatedPosition("screen-6", "payment", new PlayAdsTest.RecordingCallback());
        Host.await("the default ad on screen", () -> PlayAdsTest.pages(adView).contains("d3"));
        assertTrue(Host.PLATFORM.calls.contains("GET /advertise/terminal/plan/sync/screen-6?screenId=payment"));
        assertTrue(PreferenceUtils.getString("AdDefaults_payment", "").contains("\"d3\""));
        assertTrue(new File(MediaDownloadUtil.getMediaCacheDir(Host.app()), "d3.jpg").isFile());
    }
}
