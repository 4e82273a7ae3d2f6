/*
 * Checks two positions on one activated screen. After payment's plan is requested, payment shows
 * its default d3, which is saved in preferences as JSON and cached as d3.jpg. screenSaver shows
 * only d2, and still only d2 after another pull of its plan.
 */
package com.normeto.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.normeto.api.common.utils.PreferenceUtils;
import com.normeto.api.utils.MediaDownloadUtil;
import com.normeto.api.view.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DefaultAdsTest {

    @Test
    public void positionsWhosePullFailsOrIsEmptyPlayTheirDefaultAds() {
        AdView payment = PlayAdsTest.activatedPosition("screen-6", "payment", new PlayAdsTest.RecordingCallback());
        // Shares payment's context and joins the same parent, so both positions are on screen
        // together.
        AdView screenSaver = new AdView(payment.getContext());
        screenSaver.setAdTag("screenSaver");
        ((ViewGroup) payment.getParent()).addView(screenSaver);
        Host.await("the default ads on screen", () -> PlayAdsTest.pages(payment).contains("d3")
                && PlayAdsTest.pages(screenSaver).contains("d2"));
        assertTrue(Host.PLATFORM.calls.contains("GET /advertise/terminal/plan/sync/screen-6?screenId=payment"));
        // The quotes make this match the ID "d3" as a JSON string, not as part of a longer ID.
        assertTrue(PreferenceUtils.getString("AdDefaults_payment", "").contains("\"d3\""));
        assertTrue(new File(MediaDownloadUtil.getMediaCacheDir(Host.app()), "d3.jpg").isFile());

        // Waits for a second pull of screenSaver's plan, runs 500 ms more, and then requires the
        // pages to be exactly d2.
        Host.await("another pull of the empty plan", () -> Host.calls("/plan/sync/screen-6?screenId=screenSaver") > 1);
        Host.run(500);
        assertEquals(Set.of("d2"), PlayAdsTest.pages(screenSaver));
    }
}
