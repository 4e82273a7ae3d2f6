/*
 * Exercises the SDK's views one at a time, without a running plan. It covers the activation view's
 * layout and QR code, and AdView's XML attributes. It also covers the mapping of carousel pager
 * positions onto real ones and an image page's download cache and timed completion. Video pages
 * must either play to the end or count as complete at once when they cannot play.
 */
package com.normeto.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normeto.api.listener.OnVideoStateListener;
import com.normeto.api.model.Program;
import com.normeto.api.view.AdActivationView;
import com.normeto.api.view.AdIjkVideoThumbImageView;
import com.normeto.api.view.AdIjkVideoView;
import com.normeto.api.view.AdImageView;
import com.normeto.api.view.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * Builds a Program from a JSON literal so each test sets only the fields it needs.
     */
    static Program program(String json) {
        return new Gson().fromJson(json, Program.class);
    }

    @Test
    public void activationScreenShowsTheQrCodeBesideThePlatformsImage() throws Exception {
        Host.initialize("screen-11");
        Activity activity = Host.activity();
        AdActivationView view = new AdActivationView(activity);
        activity.setContentView(view);
        ViewGroup row = (ViewGroup) view.getChildAt(0);
        // The first child is a row of two views: the QR code first, then the platform's image.
        assertEquals(2, row.getChildCount());
        assertTrue(StartAndActivateTest.qrPayload((ImageView) row.getChildAt(0)).contains("\"deviceId\":\"screen-11\""));
        // The image is checked only by its request reaching the platform.
        Host.await("the platform's image", () -> Host.PLATFORM.calls.contains(
                "GET /advertise/file/b4e91e3d30a643338fe0a060ec41827d.png"));
    }

    @Test
    public void adViewReadsItsLayoutAttributes() throws Exception {
        Host.initialize("screen-12");
        // Robolectric's attribute set supplies the custom attributes as if from layout XML, here a
        // drawable reference and a 300 ms scroll time.
        AdView adView = new AdView(Host.activity(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.banner_default_image, "@drawable/gray_radius")
                .addAttribute(R.attr.scroll_time, "300")
                .build());
        ImageView defaultImage = adView.findViewById(R.id.bannerDefaultImage);
        assertEquals(R.drawable.gray_radius, shadowOf(defaultImage.getDrawable()).getCreatedFromResId());
        // ViewPager's scroller is private, so reflection reads it to see whether scroll_time took
        // effect.
        Field field = ViewPager.class.getDeclaredField("mScroller");
        field.setAccessible(true);
        Scroller scroller = (Scroller) field.get(adView.findViewById(R.id.bannerViewPager));
        // The 50 ms asked for is ignored and 300 ms used, so the pager's scroller keeps the
        // configured duration.
        scroller.startScroll(0, 0, 100, 0, 50);
        assertEquals(300, scroller.getDuration());
    }

    @Test
    public void realPositionsWrapAroundTheDuplicatedEnds() {
        Host.initialize("screen-13");
        AdView adView = new AdView(Host.activity());
        adView.initDefaultAd(new Gson().fromJson("[{\"id\":\"1\",\"contentType\":1,\"url\":\"x.jpg\"},"
                + "{\"id\":\"2\",\"contentType\":1,\"url\":\"y.jpg\"},{\"id\":\"3\",\"contentType\":1,\"url\":\"z.jpg\"}]",
                new TypeToken<List<Program>>() {
                }.getType()));
        // With three programs the pager holds five pages, a copy of the last before the real ones
        // and a copy of the first after them. The expected values follow (position − 1) mod 3: 0
        // gives 2, 1 gives 0, 3 gives 2 and 4 gives 0.
        adView.playDefAd();
        assertEquals(2, adView.toRealPosition(0));
        assertEquals(0, adView.toRealPosition(1));
        assertEquals(2, adView.toRealPosition(3));
        assertEquals(0, adView.toRealPosition(4));
    }

    @Test
    public void imagePageDownloadsOnceThenShowsItsCopyForItsDuration() {
        Host.initialize("screen-14");
        // Duration 300 is in milliseconds: the page is not complete right after startPlay but is
        // after 350 ms.
        String json = "{\"id\":\"p7\",\"contentType\":1,\"duration\":300,\"url\":\"" + Host.PLATFORM.url() + "/advertise/file/a2.png\"}";
        AdImageView first = new AdImageView(Host.activity());
        first.init(program(json));
        Host.await("the download", () -> first.getDrawable() != null);
        // Requests are matched on the file name; one request in total shows the second view below
        // reuses the saved copy.
        assertEquals(1, Host.calls("a2.png"));

        AdImageView cached = new AdImageView(Host.activity());
        cached.init(program(json));
        // The second view has its drawable at once, with no wait, because no download is needed.
        assertNotNull(cached.getDrawable());
        cached.startPlay();
        assertFalse(cached.isComplete());
        Host.run(350);
        assertTrue(cached.isComplete());
        assertEquals(1, Host.calls("a2.png"));
    }

    @Test
    public void videoPagePlaysItsFileToTheEnd() throws Exception {
        // A relative File resolves against the working directory, so this test must run from the
        // project root.
        String path = new File("stubs/platform/data/a3.mp4").getAbsolutePath();
        // Registers a 500 ms duration for this exact data source with Robolectric's media player
        // shadow.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(500, 0));
        List<String> states = new ArrayList<>();
        AdIjkVideoView video = new AdIjkVideoView(Host.activity());
        video.setOnVideoStateListener(new OnVideoStateListener() {
            @Override
            public void onVideoPlaying() {
                states.add("playing");
            }

            @Override
            public void onVideoPause() {
                states.add("pause");
            }
        });
        video.setPath(path);
        // With sound off, the player's left volume must be 0, as read through the private
        // mediaPlayer field.
        video.setIsOpenSound(false);
        video.startPlay();
        Host.run(100);
        assertTrue(video.isPlay() && video.isReady() && !video.isComplete());
        Field field = AdIjkVideoView.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        assertEquals(0f, shadowOf((MediaPlayer) field.get(video)).getLeftVolume(), 0f);
        Host.await("the end of the video", video::isComplete);
        assertFalse(video.isPlay());
        // Exactly one playing and then one pause state, so reaching the end is reported as a
        // pause.
        assertEquals(List.of("playing", "pause"), states);
    }

    @Test
    public void aVideoThatCannotPlayCountsAsComplete() {
        AdIjkVideoThumbImageView video = new AdIjkVideoThumbImageView(Host.activity());
        // No media info is registered for this path, and the page must count as complete right
        // after startPlay, with no time run.
        video.setPath(new File("missing.mp4").getAbsolutePath());
        video.startPlay();
        assertTrue(video.isComplete());
        assertFalse(video.isPlay());
    }
}
