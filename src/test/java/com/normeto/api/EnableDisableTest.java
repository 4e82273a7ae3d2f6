/*
 * Checks that a position disabled before it is shown reports isEnabled false in the first screen
 * config, still shows its default d1, and over four more seconds never pulls a plan for screen-7.
 */
package com.normeto.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.normeto.api.common.utils.PreferenceUtils;
import com.normeto.api.view.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnableDisableTest {

    @Test
    public void aDisabledPositionSaysSoAndPlaysOnlyItsDefaultAds() {
        // screen-7 is already activated on the platform before the SDK starts, and the test waits
        // until DeviceActivate is saved as true.
        Host.PLATFORM.activate("screen-7");
        Host.initialize("screen-7");
        Host.await("activation", () -> PreferenceUtils.getBoolean("DeviceActivate", false));
        Activity activity = Host.activity();
        AdView adView = new AdView(activity);
        adView.setAdTag("currency");
        // Set before setContentView, so the position is disabled before it is attached.
        adView.setIsEnable(false);
        activity.setContentView(adView);

        Host.await("the screen config", () -> !Host.PLATFORM.screenConfigs.isEmpty());
        assertFalse(Host.PLATFORM.screenConfigs.get(0).get("isEnabled").getAsBoolean());
        Host.await("the default ad on screen", () -> PlayAdsTest.pages(adView).contains("d1"));
        Host.run(4000);
        assertEquals(0, Host.calls("/plan/sync/screen-7"));
    }
}
