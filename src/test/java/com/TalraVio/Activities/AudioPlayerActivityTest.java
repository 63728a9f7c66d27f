/*
 * Plays a seeded clip in AudioPlayerActivity while Robolectric's main looper clock is moved on by
 * hand, so playback time passes only when play is called. views reads the view count for a media
 * item through MyUploadsActivityTest.api. play advances the clock, then sleeps in real time so
 * that a request sent meanwhile can be answered. The tests check when a view is counted, that
 * buffering does not block opening the screen, and that closing the screen releases the player and
 * removes its progress ticker.
 */
package com.TalraVio.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.TalraVio.Host;
import com.TalraVio.TestBackend;
import com.TalraVio.network.UrlBuilder;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
        TestBackend.fresh();
    }

    /** The views the stand-in has counted for a media item. */
    static String views(String id) throws Exception {
        // Asks upload_detail for the item's detail view and returns its views field as text, as
        // the assertions compare strings.
        return MyUploadsActivityTest.api("upload_detail", "id", id, "view_name", "detail").getJSONObject("details").getString("views");
    }

    /** Plays on for these seconds of the main looper's clock; then lets a request sent meanwhile reach the stand-in. */
    static void play(int seconds) throws InterruptedException {
        // idleFor runs each main-looper task due within these seconds; the network runs off that
        // clock, hence the real sleep after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Thread.sleep(1500);
    }

    @Test
    public void aViewIsReportedOnceHalfOfTheTrackHasPlayed() throws Exception {
        String url = UrlBuilder.buildFileUrl("files/seed/2.mp3");
        Robolectric.buildActivity(AudioPlayerActivity.class,
                new Intent().putExtra("KEY_MEDIA_ID", "2").putExtra("KEY_MEDIA_URL", url)).setup();
        // the seeded clip lasts 30 s
        play(14);
        // At 14 s the seeded count of 120 is unchanged; at 15 s, half of 30 s, it becomes 121, and
        // 9 s later it is still 121, so the view is counted once.
        assertEquals("120", views("2"));
        play(1);
        assertEquals("121", views("2"));
        play(9);
        assertEquals("121", views("2"));
    }

    @Test
    public void aStreamBuffersWithoutHoldingTheScreenAndThePlayerIsReleasedWhenItCloses() throws Exception {
        // the remote stream takes 5 s to buffer before it plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 5000));
        long opened = SystemClock.uptimeMillis();
        ActivityController<AudioPlayerActivity> screen = Robolectric.buildActivity(AudioPlayerActivity.class, new Intent()
                .putExtra("KEY_MEDIA_ID", "2").putExtra("KEY_MEDIA_URL", UrlBuilder.buildFileUrl("files/seed/2.mp3"))).setup();
        // Setup returns in under the 5 s buffering delay of the clock, so preparing the stream
        // does not hold the main thread.
        assertTrue(SystemClock.uptimeMillis() - opened < 5000);
        play(5);
        assertTrue(screen.get().isPlaying());
        // The fields are read by reflection, so their names must match the screen's fields
        // mediaPlayer, handler and progressTicker.
        MediaPlayer player = ReflectionHelpers.getField(screen.get(), "mediaPlayer");
        Handler handler = ReflectionHelpers.getField(screen.get(), "handler");
        screen.pause().stop().destroy();
        // After pause, stop and destroy the player is in the END state, that is released, and the
        // ticker is no longer queued on the handler.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(screen.get(), "progressTicker")));
    }
}
