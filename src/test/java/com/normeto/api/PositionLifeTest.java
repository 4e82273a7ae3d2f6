/*
 * Follows a shown position through its life. After one full cycle and the pull that follows it,
 * the view is hidden and must add no reports. When it is shown again it must pull the plan again.
 * Destroying it must remove it from AdInitializer's lookup by tag.
 */
package com.normeto.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.normeto.api.init.AdInitializer;
import com.normeto.api.view.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PositionLifeTest {

    @Test
    public void aHiddenPositionStopsAShownOnePullsAndADestroyedOneLeaves() {
        AdView adView = PlayAdsTest.activatedPosition("screen-15", "currency", new PlayAdsTest.RecordingCallback());
        Host.await("the second program's report", () -> PlayAdsTest.reportedPrograms("currency").contains("p2"));
        long cyclePulls = Host.calls("/plan/sync/screen-15");
        Host.await("the pull after the cycle", () -> Host.calls("/plan/sync/screen-15") > cyclePulls);
        // Hidden while the plan waits its 3 seconds behind the default ad.
        Host.run(500);
        adView.setVisibility(View.GONE);
        Host.run(1000);
        int reports = Host.PLATFORM.reports.size();
        long pulls = Host.calls("/plan/sync/screen-15");
        // Six seconds is twice the 3-second wait, so playback still running would have added
        // reports by now.
        Host.run(6000);
        assertEquals(reports, Host.PLATFORM.reports.size());

        adView.setVisibility(View.VISIBLE);
        Host.await("a pull", () -> Host.calls("/plan/sync/screen-15") > pulls);
        adView.destroy();
        // Destroy must also unregister the tag, so the lookup gives null.
        assertNull(AdInitializer.getAdView4Tag("currency"));
    }
}
