/*
 * Starts the SDK for one screen, then builds a single ad position and makes it the activity's
 * whole content. AdInitializer.initialize runs before AdSdkManager and the AdView are touched. The
 * manager's callbacks and the view's AdCallback here only print, except that an announcement of
 * new ads makes the view call pullMedia. ExampleRun reads the package-private adView field and
 * DEVICE_ID to watch the screen and to activate this device.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.normeto.api.AdCallback;
import com.normeto.api.common.constant.Constants;
import com.normeto.api.init.AdInitializer;
import com.normeto.api.manager.AdSdkManager;
import com.normeto.api.view.AdView;

/**
 * A host app's screen: it starts the SDK, shows one ad position and prints what the SDK tells it.
 */
public class ExampleActivity extends Activity {
    /**
     * Device ID handed to the SDK. ExampleRun activates this same ID on the platform once the
     * activation QR code shows.
     */
    static final String DEVICE_ID = "example-screen";
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdInitializer.initialize(getApplication(), DEVICE_ID);
        AdSdkManager.getInstance().setVersionCallback((versionCode, url) ->
                System.out.println("[host] SDK version " + versionCode + " is out: " + url));
        AdSdkManager.getInstance().setAppActionCallback(new AdSdkManager.AdSdkAppActionCallback() {
            @Override
            public void restartApp() {
                System.out.println("[host] restart the app");
            }

            @Override
            public void rebootSystem() {
                System.out.println("[host] reboot the screen");
            }

            @Override
            public void shutdownSystem() {
                System.out.println("[host] shut the screen down");
            }
        });
        adView = new AdView(this);
        adView.setAdTag(Constants.POSITION_SIMPLE);
        adView.setAdCallback(new AdCallback() {
            @Override
            public void hasAdMedias() {
                System.out.println("[host] new ads announced: pulling them");
                adView.pullMedia();
            }

            @Override
            public void startDisplay() {
                System.out.println("[host] ads start");
            }

            @Override
            public void adMediaDisplayFinished(Object whichAdPos) {
                System.out.println("[host] report reply " + whichAdPos);
            }

            @Override
            public boolean allAdMediaDisplayFinished() {
                // Answers true to the SDK every time, whichever position finished.
                return true;
            }
        });
        setContentView(adView);
    }
}
