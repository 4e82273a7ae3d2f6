/*
 * Drives a full playback on an activated ad position and checks its visible effects.
 * activatedPosition activates the device on the platform, initialises the SDK and puts a tagged
 * AdView with a callback into an activity. The test then polls the carousel's pages, the
 * platform's play reports and the media cache, and checks the callback replies. It also checks
 * that a video page stops being ready after the next plan pull. RecordingCallback,
 * reportedPrograms and activatedPosition are reused by the other test classes.
 */
package com.normeto.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.normeto.api.common.utils.PreferenceUtils;
import com.normeto.api.utils.MediaDownloadUtil;
import com.normeto.api.view.AdIjkVideoView;
import com.normeto.api.view.AdView;
import com.normeto.api.view.AdvertiseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlayAdsTest {

    /** Records what the SDK tells a host app about its position. */
    static class RecordingCallback implements AdCallback {
        /**
         * Each entry is the object passed to adMediaDisplayFinished; tests read its success, time
         * and program keys.
         */
        final List<Map<?, ?>> finished = new ArrayList<>();
        int hasAdMedias;
        int startDisplay;
        /**
         * Returned from allAdMediaDisplayFinished; it starts true and no shown test changes it.
         */
        boolean allFinished = true;

        @Override
        public void hasAdMedias() {
            hasAdMedias++;
        }

        @Override
        public void startDisplay() {
            startDisplay++;
        }

        @Override
        public void adMediaDisplayFinished(Object whichAdPos) {
            // The cast expects a Map; any other object would throw ClassCastException here.
            finished.add((Map<?, ?>) whichAdPos);
        }

        @Override
        public boolean allAdMediaDisplayFinished() {
            return allFinished;
        }
    }

    /** The ids of the programs on the carousel's pages that exist now. */
    static Set<String> pages(AdView adView) {
        // Every pager child is cast to AdvertiseView, so a child of another type would throw. Only
        // pages the pager holds right now are seen, which is why the test below gathers them over
        // many polls.
        ViewGroup pager = adView.findViewById(R.id.bannerViewPager);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            ids.add(((AdvertiseView) pager.getChildAt(i)).getProgram().getId());
        }
        return ids;
    }

    /**
     * Keeps report order and duplicates and filters on screenId only, so every play cycle appends
     * its program ids again.
     */
    static List<String> reportedPrograms(String screenId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject report : Host.PLATFORM.reports) {
            if (report.get("screenId").getAsString().equals(screenId)) {
                ids.add(report.get("programId").getAsString());
            }
        }
        return ids;
    }

    static AdView activatedPosition(String deviceId, String tag, AdCallback callback) {
        // The platform activates the device before the SDK starts, and the wait on DeviceActivate
        // ensures the view is created only once activation is stored.
        Host.PLATFORM.activate(deviceId);
        Host.initialize(deviceId);
        Host.await("activation", () -> PreferenceUtils.getBoolean("DeviceActivate", false));
        Activity activity = Host.activity();
        AdView adView = new AdView(activity);
        adView.setAdTag(tag);
        adView.setAdCallback(callback);
        activity.setContentView(adView);
        return adView;
    }

    @Test
    public void playsThePlanAndReportsEachProgram() {
        // Every data source reports a 1000 ms duration with no preparation delay, so the video
        // page ends on its own.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        RecordingCallback callback = new RecordingCallback();
        AdView adView = activatedPosition("screen-2", "currency", callback);

        Set<String> seen = new HashSet<>();
        // A one-element array lets the lambda keep the last ready video page it found.
        AdIjkVideoView[] played = {null};
        Host.await("the plan's three reports", () -> {
            seen.addAll(pages(adView));
            ViewGroup pager = adView.findViewById(R.id.bannerViewPager);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i) instanceof AdIjkVideoView && ((AdIjkVideoView) pager.getChildAt(i)).isReady()) {
                    played[0] = (AdIjkVideoView) pager.getChildAt(i);
                }
            }
            List<String> reported = reportedPrograms("currency");
            // Only the last three reports must be p1, p2, p3 in that order, so reports from
            // earlier cycles do not break the check.
            return reported.size() >= 3 && reported.subList(reported.size() - 3, reported.size()).equals(List.of("p1", "p2", "p3"));
        });
        assertTrue(seen.containsAll(List.of("p1", "p2", "p3")));
        assertNotNull(played[0]);
        File media = MediaDownloadUtil.getMediaCacheDir(Host.app());
        // All three media files, two images and one video, must be in the cache folder by now.
        assertTrue(new File(media, "a1.jpg").isFile() && new File(media, "a2.jpg").isFile() && new File(media, "a3.mp4").isFile());
        assertTrue(callback.startDisplay > 0);
        Host.await("the replies", () -> callback.finished.size() >= 3);
        // Takes the latest reply, since several cycles may already have finished.
        Map<?, ?> reply = callback.finished.get(callback.finished.size() - 1);
        assertEquals(true, reply.get("success"));
        assertTrue(reply.get("time") instanceof String);

        // The count is taken first so the wait can detect one pull beyond it. After that pull, the
        // video page found earlier must no longer be ready.
        long pulls = Host.calls("/plan/sync/screen-2?screenId=currency");
        Host.await("the next pull", () -> Host.calls("/plan/sync/screen-2?screenId=currency") > pulls);
        assertFalse(played[0].isReady());
    }
}
