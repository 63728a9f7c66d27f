package com.TalraVio.Activities;

import static com.TalraVio.Activities.AudioPlayerActivityTest.play;
import static com.TalraVio.Activities.AudioPlayerActivityTest.views;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.MediaController;
import android.widget.VideoView;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import com.TalraVio.network.UrlBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
        TestBackend.fresh();
    }

    @Test
    public void aViewIsReportedOnceATwentiethOfTheVideoHasPlayed() throws Exception {
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("KEY_MEDIA_ID", "1")
                .putExtra("KEY_MEDIA_URL", UrlBuilder.buildFileUrl("files/seed/1.mp4"))).setup().get();
        VideoView video = a.findViewById(R.id.video_view);
        ShadowVideoView device = shadowOf(video);
        // the device's part: the stream opens (200 s), the controller is attached, it is prepared, the first frame is drawn
        device.setDuration(200_000);
        ((MediaController) ReflectionHelpers.getField(video, "mMediaController")).setAnchorView(video);
        device.getOnPreparedListener().onPrepared(new MediaPlayer());
        ReflectionHelpers.<MediaPlayer.OnInfoListener>getField(video, "mOnInfoListener")
                .onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        play(9);
        assertEquals("340", views("1"));
        play(1);
        assertEquals("341", views("1"));
        play(9);
        assertEquals("341", views("1"));
    }
}
