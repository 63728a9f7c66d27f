/*
 * Robolectric tests of the video player screen. Host.openVideos prepares its VideoView and plays
 * it on the main looper's clock, play(n) lets n seconds of that clock pass, and views reads the
 * backend's view count for a media id. The tests check that one view is reported once a twentieth
 * of the duration has played, that the screen closes at the end, and that no progress ticker stays
 * posted after destruction.
 */
package com.TalraVio.Activities;

import static com.TalraVio.Activities.AudioPlayerActivityTest.play;
import static com.TalraVio.Activities.AudioPlayerActivityTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.VideoView;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import com.TalraVio.network.UrlBuilder;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
        TestBackend.fresh();
    }

    @Test
    public void aViewIsReportedOnceATwentiethOfTheVideoHasPlayedAndThePlayerClosesAtItsEnd() throws Exception {
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("KEY_MEDIA_ID", "1")
                .putExtra("KEY_MEDIA_URL", UrlBuilder.buildFileUrl("files/seed/1.mp4"))).setup().get();
        // the device opens the seeded 30 s clip: a twentieth of it is one whole second
        Host.openVideos(a.getWindow().getDecorView());
        assertTrue(((VideoView) a.findViewById(R.id.video_view)).isPlaying());
        // Before any playback the seeded media has 340 views.
        assertEquals("340", views("1"));
        // One second is a twentieth of the 30 s clip, so the view is reported.
        play(1);
        assertEquals("341", views("1"));
        // Nine more seconds, 10 s in all, must not report a second view, and the clip has not
        // ended yet.
        play(9);
        assertEquals("341", views("1"));
        assertFalse(a.isFinishing());
        // Another 21 s passes the 30 s end, and completion must close the screen.
        play(21);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aFirstFrameDrawnAgainAfterAResumeCountsEachSecondOnceAndNothingTicksOnceClosed() throws Exception {
        // The 60 s black clip is made once under target and reused on later runs.
        File clip = new File("target/clip60.mp4");
        if (!clip.exists())
            new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=black:s=32x32:r=1:d=60",
                    "-pix_fmt", "yuv420p", clip.getPath()).inheritIO().start().waitFor();
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, new Intent()
                .putExtra("KEY_MEDIA_ID", "1").putExtra("KEY_MEDIA_URL", clip.getAbsolutePath())).setup();
        VideoView video = screen.get().findViewById(R.id.video_view);
        Host.openVideos(video);
        // the user leaves and comes back: the device prepares the video and draws its first frame again
        screen.pause().resume();
        // The prepared and rendering-start callbacks are sent again, as a device does after a
        // resume.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        ((MediaPlayer.OnInfoListener) ReflectionHelpers.getField(video, "mOnInfoListener"))
                .onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // a twentieth of 60 s is 3 s
        play(2);
        // Two seconds stay below the 3 s threshold, and the third second must bring exactly one
        // view.
        assertEquals("340", views("1"));
        play(1);
        assertEquals("341", views("1"));
        // The handler is fetched before destruction, so its queue can still be checked for the
        // ticker afterwards.
        Handler handler = ReflectionHelpers.getField(screen.get(), "handler");
        screen.pause().stop().destroy();
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(screen.get(), "progressTicker")));
    }
}
