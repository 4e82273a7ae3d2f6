/*
 * Checks that MqttConnectService does not give up when its client cannot be built at construction
 * time. The device id is supplied only afterwards, and the broker must then record an event whose
 * deviceId is screen-21.
 */
package com.normeto.api;

import com.google.gson.JsonParser;
import com.normeto.api.common.utils.DeviceIdUtils;
import com.normeto.api.common.utils.PreferenceUtils;
import com.normeto.api.service.MqttConnectService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MqttRetryTest {

    @Test
    public void aClientThatCannotBeMadeYetIsRetriedUntilItConnects() {
        Host.bindMqttService();
        // No preferences yet, so there is no device id and making the client throws.
        new MqttConnectService(Host.app());
        // These two steps must stay after the constructor; moved before it, the first attempt
        // would succeed and the retry would go untested.
        PreferenceUtils.initPreference(Host.app(), "host", 0);
        DeviceIdUtils.saveDeviceID("screen-21");
        Host.await("the SDK version from screen-21", () -> Host.BROKER.events.stream().anyMatch(event ->
                JsonParser.parseString(event).getAsJsonObject().get("deviceId").getAsString().equals("screen-21")));
    }
}
