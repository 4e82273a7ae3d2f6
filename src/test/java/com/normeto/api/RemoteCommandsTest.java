/*
 * Drives remote commands through the MQTT broker. Host callbacks for upgrades and app actions are
 * set and a position is activated, then the first broker event and the login are checked. A burst
 * of commands is sent, and the test awaits their effects on the host list, the position callback
 * and the default-ad fetches. Finally the broker restarts and notify is resent until it gets
 * through, which shows the client reconnected.
 */
package com.normeto.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.normeto.api.manager.AdSdkManager;
import com.normeto.api.utils.MediaDownloadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RemoteCommandsTest {

    /**
     * Joins strings with no escaping, so inputs must already be valid JSON fragments for the
     * array.
     */
    static String command(String functionId, String inputs) {
        return "{\"functionId\":\"" + functionId + "\",\"inputs\":[" + inputs + "]}";
    }

    @Test
    public void commandsReachTheHostAndTheVersionIsPublished() throws Exception {
        // CopyOnWriteArrayList lets callbacks append while the test reads the list.
        List<String> host = new CopyOnWriteArrayList<>();
        AdSdkManager.getInstance().setVersionCallback((code, url) -> host.add("upgrade " + code + " " + url));
        AdSdkManager.getInstance().setAppActionCallback(new AdSdkManager.AdSdkAppActionCallback() {
            @Override
            public void restartApp() {
                host.add("restart");
            }

            @Override
            public void rebootSystem() {
                host.add("reboot");
            }

            @Override
            public void shutdownSystem() {
                host.add("shutdown");
            }
        });
        PlayAdsTest.RecordingCallback callback = new PlayAdsTest.RecordingCallback();
        PlayAdsTest.activatedPosition("screen-4", "currency", callback);

        Host.await("the SDK version on /event", () -> !Host.BROKER.events.isEmpty());
        JsonObject event = JsonParser.parseString(Host.BROKER.events.get(0)).getAsJsonObject();
        assertEquals(1, event.get("type").getAsInt());
        assertEquals("screen-4", event.get("deviceId").getAsString());
        assertEquals("1_1.1.7", event.get("event").getAsString());
        // Exactly one login with these credentials must have reached the broker.
        assertEquals(List.of("screens:screens-password"), Host.BROKER.logins);

        String defaults = "GET /advertise/terminal/ad-default/screen-4?screenId=currency";
        // Two upgrades arrive in order; only version 118 reaches the host, and the final check
        // shows 117 is not delivered even after the reconnection.
        Host.BROKER.invoke(command("upgrade", "{\"value\":{\"url\":\"sdk-117.apk\",\"version\":117}}"));
        Host.BROKER.invoke(command("upgrade", "{\"value\":{\"url\":\"sdk-118.apk\",\"version\":118}}"));
        Host.BROKER.invoke(command("reboot", ""));
        Host.BROKER.invoke(command("shutdown", ""));
        Host.BROKER.invoke(command("restart", ""));
        // These commands are judged by two outcomes: exactly two currency default-ad requests, and
        // payment's d3.jpg downloaded although payment has no view on screen.
        Host.BROKER.invoke(command("adDefault", "{\"name\":\"currency\"}"));
        Host.BROKER.invoke(command("adDefault", "{\"name\":\"payment\"}"));
        Host.BROKER.invoke(command("notify", "{\"name\":\"currency, payment\"}"));
        // Notify names both tags, yet the single currency callback must fire exactly once.
        Host.await("the notify command", () -> callback.hasAdMedias == 1);
        Host.await("the restart", () -> host.contains("restart"));
        // The host list must hold the actions in the order sent, with only the later upgrade.
        assertEquals(List.of("upgrade 118 sdk-118.apk", "reboot", "shutdown", "restart"), host);
        Host.await("the default ads", () -> Host.calls(defaults) == 2);
        File paymentDefault = new File(MediaDownloadUtil.getMediaCacheDir(Host.app()), "d3.jpg");
        Host.await("the default ad of a position not on screen", paymentDefault::isFile);
        Host.run(500);

        // Notify is resent on every poll because the test cannot tell when the client is back; a
        // count above 1 shows one arrived after the restart.
        Host.BROKER.restart();
        Host.await("the reconnection", () -> {
            Host.BROKER.invoke(command("notify", "{\"name\":\"currency\"}"));
            Host.run(500);
            return callback.hasAdMedias > 1;
        });
        assertFalse(host.contains("upgrade 117 sdk-117.apk"));
    }
}
