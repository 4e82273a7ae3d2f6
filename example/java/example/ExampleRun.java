/*
 * Sets up the platform, broker and paho's MqttService before the activity is built, so the SDK can
 * reach them when ExampleActivity starts it. A loop then drives the main looper in step with the
 * wall clock and samples what the ad view shows, printing only changes. When the activation QR
 * code first appears, the loop acts as the operator and activates the device.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.normeto.api.R;
import com.normeto.api.view.AdIjkVideoView;
import com.normeto.api.view.AdView;
import com.normeto.api.view.AdvertiseView;

import org.eclipse.paho.android.service.MqttService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Paths;
import java.time.Duration;

import standin.AdPlatform;
import standin.Broker;

/**
 * Runs ExampleActivity under Robolectric, Android's host here, against the platform stand-in and
 * a broker on this machine, for -Dexample.seconds of real time, printing what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        AdPlatform platform = new AdPlatform(0, Paths.get("stubs/platform/data/platform.json"));
        Broker broker = new Broker(0);
        // These properties point the SDK at the platform and broker, so they must be set before
        // the activity starts it.
        System.setProperty("ad.service", platform.url());
        System.setProperty("ad.mqtt", broker.uri());
        System.out.println("[example] platform " + platform.url() + ", broker " + broker.uri());
        // The emulated device plays every video for 2 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Registering this binder for MqttService's component lets a bindService call from the SDK
        // reach paho's service under Robolectric.
        MqttService service = Robolectric.setupService(MqttService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MqttService.class), service.onBind(new Intent()));

        AdView adView = Robolectric.buildActivity(ExampleActivity.class).setup().get().adView;
        String shown = "";
        // Defaults to 40 seconds. With -Dexample.seconds=10 the loop ends 10000 ms after this
        // line.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("example.seconds", 40);
        while (System.currentTimeMillis() < end) {
            // Each pass moves the looper's clock 50 ms and sleeps 50 ms, so posted delays fire at
            // about real time while background threads keep working.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            String now = screen(adView);
            if (!now.equals(shown)) {
                System.out.println("[screen] " + now);
                // Activates only on the change into the QR state, so one appearance of the code
                // gives one activation, not one per sample.
                if (now.startsWith("QR") && !shown.startsWith("QR")) {
                    System.out.println("[example] the operator scans the QR code and activates " + ExampleActivity.DEVICE_ID);
                    platform.activate(ExampleActivity.DEVICE_ID);
                }
                shown = now;
            }
        }
        System.out.println("[example] the platform got " + platform.reports.size() + " reports and screen configs "
                + platform.screenConfigs);
    }

    /**
     * Checks in a fixed order: the activation banner, then the default image, then the first pager
     * child that is playing. The page number is toRealPosition plus one, and the total is the
     * adapter count less two, so four adapter items print as "of 2". With none of these, the text
     * is "changing page".
     */
    private static String screen(AdView adView) {
        if (adView.findViewById(R.id.bannerNoActivation).getVisibility() == View.VISIBLE) {
            return "QR code to activate the screen";
        }
        if (adView.findViewById(R.id.bannerDefaultImage).getVisibility() == View.VISIBLE) {
            return "default image";
        }
        ViewPager pager = adView.findViewById(R.id.bannerViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            AdvertiseView page = (AdvertiseView) pager.getChildAt(i);
            if (page.isPlay()) {
                return "page " + (adView.toRealPosition(pager.getCurrentItem()) + 1) + " of " + (pager.getAdapter().getCount() - 2)
                        + ": program " + page.getProgram().getId() + (page instanceof AdIjkVideoView ? " (video)" : " (image)");
            }
        }
        return "changing page";
    }
}
