/*
 * Follows a device from first start to activation. Initialisation stores the id and media path and
 * schedules a daily repeating alarm for AlarmService. An unactivated AdView shows a QR code whose
 * JSON names the device. Once the platform activates the device, the view switches to the default
 * image, posts its screen config, and fetches and saves the default ad under the stored media
 * path. qrPayload is shared with ViewsTest.
 */
package com.normeto.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.normeto.api.common.utils.PreferenceUtils;
import com.normeto.api.init.AdInitializer;
import com.normeto.api.service.AlarmService;
import com.normeto.api.view.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartAndActivateTest {

    /**
     * Copies the bitmap's ARGB pixels into a zxing luminance source and decodes it. It throws if
     * the drawable is not a BitmapDrawable or no QR code is found.
     */
    static String qrPayload(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // One int per pixel, row by row with a stride equal to the width, which is the layout
        // RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void startsThenActivatesWhenThePlatformDoes() throws Exception {
        Host.bindMqttService();
        AdInitializer.initialize(Host.app(), "screen-1", "/signage/ads");
        assertEquals("screen-1", PreferenceUtils.getString("AdDeviceId", ""));
        assertEquals("/signage/ads", PreferenceUtils.getString("AdMediaPath", ""));
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        // Robolectric's shadow exposes the alarm's interval and PendingIntent, whose saved intent
        // must name AlarmService.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        Activity activity = Host.activity();
        AdView adView = new AdView(activity);
        adView.setAdTag("currency");
        activity.setContentView(adView);
        Host.run(500);
        View noActivation = adView.findViewById(R.id.bannerNoActivation);
        assertEquals(View.VISIBLE, noActivation.getVisibility());
        // The QR text must be JSON with type activation, the device id and an ip key; the ip value
        // itself is not checked.
        JsonObject qr = JsonParser.parseString(qrPayload(adView.findViewById(R.id.activationQrCode))).getAsJsonObject();
        assertEquals("activation", qr.get("type").getAsString());
        assertEquals("screen-1", qr.get("deviceId").getAsString());
        assertTrue(qr.has("ip"));

        // Activation happens only on the platform side; the SDK must notice it without the test
        // calling it.
        Host.PLATFORM.activate("screen-1");
        Host.await("activation", () -> PreferenceUtils.getBoolean("DeviceActivate", false));
        Host.await("the view switching", () -> noActivation.getVisibility() == View.GONE);
        // The default image takes the place of the activation banner.
        assertEquals(View.VISIBLE, adView.findViewById(R.id.bannerDefaultImage).getVisibility());
        Host.await("screen config", () -> !Host.PLATFORM.screenConfigs.isEmpty());
        assertEquals("currency", Host.PLATFORM.screenConfigs.get(0).get("screenId").getAsString());
        assertTrue(Host.PLATFORM.screenConfigs.get(0).get("isEnabled").getAsBoolean());
        Host.await("default ads", () -> Host.PLATFORM.calls.contains(
                "GET /advertise/terminal/ad-default/screen-1?screenId=currency"));
        // The stored path /signage/ads is resolved under external storage, so d1.jpg lands in
        // signage/ads there.
        Host.await("the default ad's file", () -> new File(Environment.getExternalStorageDirectory(), "signage/ads/d1.jpg").isFile());
    }
}
