package com.TalraVio.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.TalraVio.Host;
import com.TalraVio.TestBackend;
import com.TalraVio.network.UrlBuilder;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
        TestBackend.fresh();
    }

    /** The views the stand-in has counted for a media item. */
    static String views(String id) throws Exception {
        return MyUploadsActivityTest.api("upload_detail", "id", id, "view_name", "detail").getJSONObject("details").getString("views");
    }

    /** Plays on for these seconds of the main looper's clock; then lets a request sent meanwhile reach the stand-in. */
    static void play(int seconds) throws InterruptedException {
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
        assertEquals("120", views("2"));
        play(1);
        assertEquals("121", views("2"));
        play(9);
        assertEquals("121", views("2"));
    }
}
