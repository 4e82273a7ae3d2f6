/*
 * Creates one platform and one broker per JVM when the class is first used, and sets the system
 * properties for them in the same step. Tests start the SDK through initialize, which binds paho's
 * service first. run and await advance Robolectric's main looper while real time passes, so
 * background threads keep working between steps.
 */
package com.normeto.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.normeto.api.init.AdInitializer;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.AdPlatform;
import standin.Broker;

/**
 * What the tests need around the SDK: the platform stand-in and the broker on this machine (ad.service
 * and ad.mqtt point the SDK at them, ad.mqtt.user and ad.mqtt.password give its account), and a host
 * app's steps.
 */
public final class Host {
    public static final AdPlatform PLATFORM;
    public static final Broker BROKER;

    static {
        try {
            PLATFORM = new AdPlatform(0, Paths.get("stubs/platform/data/platform.json"));
            BROKER = new Broker(0);
        } catch (IOException e) {
            // An I/O failure makes the class fail to load, and every test that uses Host fails
            // with it.
            throw new ExceptionInInitializerError(e);
        }
        // Set in the static block, so they are in place before any test can start the SDK through
        // Host.
        System.setProperty("ad.service", PLATFORM.url());
        System.setProperty("ad.mqtt", BROKER.uri());
        System.setProperty("ad.mqtt.user", "screens");
        System.setProperty("ad.mqtt.password", "screens-password");
    }

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Binds paho's service as Android binds a declared one. */
    public static void bindMqttService() {
        MqttService service = Robolectric.setupService(MqttService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MqttService.class), service.onBind(new Intent()));
    }

    /** Starts the SDK as a host app does. */
    public static void initialize(String deviceId) {
        // Binding comes first, so the service is registered whenever the SDK asks to bind it.
        bindMqttService();
        AdInitializer.initialize(app(), deviceId);
    }

    /** How many requests the platform got whose method, path and query contain the given text. */
    public static long calls(String part) {
        // Plain substring matching: "/plan/sync/screen-6" counts every sync request for that
        // device, whatever position its query names.
        return PLATFORM.calls.stream().filter(call -> call.contains(part)).count();
    }

    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper, its clock going with real time, until the condition holds. */
    public static void await(String what, BooleanSupplier condition) {
        // The condition is tested before any step, so one that already holds returns at once.
        // Otherwise the wait fails after 60 seconds of wall-clock time, checked every 50 ms.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            run(50);
        }
    }

    /** Runs the main looper for the given milliseconds of real time. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        // do-while makes even run(0) take one 20 ms step. run(500) takes about 25 steps, each
        // moving the looper clock 20 ms and sleeping 20 ms.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }
}
