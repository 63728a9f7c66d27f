package com.TalraVio.Activities;

import static com.TalraVio.Activities.AudioPlayerActivityTest.play;
import static com.TalraVio.Activities.AudioPlayerActivityTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
        assertEquals("340", views("1"));
        play(1);
        assertEquals("341", views("1"));
        play(9);
        assertEquals("341", views("1"));
        assertFalse(a.isFinishing());
        play(21);
        assertTrue(a.isFinishing());
    }
}
