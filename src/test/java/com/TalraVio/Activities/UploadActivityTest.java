/*
 * Robolectric tests of the upload screen and of the storage upload manager, run against a freshly
 * reset test backend. Real media files are made with ffmpeg, their durations are registered with
 * the shadow metadata retriever, and they are picked through the screen's chooser. Host then runs
 * the services the pick starts before publishing, and the backend's my_upload listing and the
 * served files are checked. Other tests drive the upload manager with two files at once, answer a
 * failed registration, check validation messages and check how the progress circle draws its text.
 */
package com.TalraVio.Activities;

import static com.TalraVio.Activities.MyUploadsActivityTest.api;
import static com.TalraVio.Activities.AccountScreens.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.view.View;
import android.widget.TextView;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.upload.S3UploadManager;
import com.TalraVio.Utilities.upload.UploadListener;
import com.TalraVio.Utilities.upload.UploadRequest;
import com.TalraVio.network.RequestManager;
import com.android.volley.NoConnectionError;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {

    /**
     * The test application, kept so media data sources and preferences can be registered against
     * it.
     */
    private Application app;

    @Before
    public void setUp() {
        Host.prepare();
        TestBackend.fresh();
        app = RuntimeEnvironment.getApplication();
    }

    /** A real media file made by ffmpeg, with the duration the device's decoder reads from it. */
    private Uri media(String name, long durationMs, String... ffmpegInput) throws Exception {
        // Each call makes its own temporary directory, so a name such as song.mp3 reused across
        // tests never points at an earlier file.
        File file = new File(Files.createTempDirectory("media").toFile(), name);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(ffmpegInput));
        cmd.add(file.getPath());
        // The ffmpeg input arguments come first and the output path last; a nonzero exit stops the
        // test here rather than handing the app a missing file.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        Uri uri = Uri.fromFile(file);
        // The shadow retriever cannot read the file itself, so the given duration is what it
        // answers for this Uri, for example 240000 ms for long.mp3.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return uri;
    }

    /**
     * Clicks the upload action, takes the intent the screen started for a result and answers it
     * with RESULT_OK and the file as data, as a picker would.
     */
    private static UploadActivity pick(UploadActivity a, Uri file) {
        a.findViewById(R.id.tv_action_upload).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        return a;
    }

    /**
     * Clicks an item of the latest dialog's list and returns its text; a negative index counts
     * from the end, so with five items -1 picks position 4.
     */
    private static String choose(int item) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = d.getListView().getAdapter();
        int position = item < 0 ? items.getCount() + item : item;
        d.getListView().performItemClick(null, position, position);
        return String.valueOf(items.getItem(position));
    }

    @Test
    public void audioFromMyUploadsGoesToStorageIsRegisteredPublishedAndListed() throws Exception {
        login("alice@example.com", "secret1");
        Uri song = media("song.mp3", 3000, "-f", "lavfi", "-i", "sine=duration=3");
        ActivityController<MyUploadsActivity> uploads = Robolectric.buildActivity(MyUploadsActivity.class).setup();
        MyUploadsActivityTest.tab(uploads.get(), 1);
        uploads.get().findViewById(R.id.fab_upload).performClick();
        UploadActivity a = Robolectric.buildActivity(UploadActivity.class,
                shadowOf(uploads.pause().get()).getNextStartedActivity()).setup().get();
        TestBackend.settle();
        pick(a, song);
        // The pick starts the storage upload as a service; running it and settling lets the file
        // reach the backend before the form is filled.
        Host.runStartedServices();
        TestBackend.settle();

        ((EditText) a.findViewById(R.id.et_title)).setText("Home session");
        ((EditText) a.findViewById(R.id.et_description)).setText("Guitar + voice, 100% live");
        a.findViewById(R.id.et_outlet).performClick();
        // The third outlet must be Music; settling after it lets the suboutlet list for that
        // outlet arrive before it is opened.
        assertEquals("Music", choose(2));
        TestBackend.settle();
        a.findViewById(R.id.et_suboutlet).performClick();
        // The last suboutlet, Everything Else, takes its name from the other-suboutlet field,
        // which is why the stored sub_outlet_name is Folk.
        assertEquals("Everything Else", choose(-1));
        ((EditText) a.findViewById(R.id.et_other_suboutlet)).setText("Folk");
        ((EditText) a.findViewById(R.id.et_tags)).setText("guitar");
        a.findViewById(R.id.tv_stance_for).performClick();
        a.findViewById(R.id.btn_publish).performClick();
        TestBackend.settle();
        assertEquals("Your media has been published.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());

        // The backend's my_upload listing is read directly: title, description, suboutlet and
        // stance are joined with bars, and stance For comes from the button tapped.
        JSONObject mine = api("my_upload", "action", "audio").getJSONObject("details").getJSONArray("audio").getJSONObject(0);
        assertEquals("Home session|Guitar + voice, 100% live|Folk|For", mine.getString("title") + "|"
                + mine.getString("description") + "|" + mine.getString("sub_outlet_name") + "|" + mine.getString("stance"));
        // media_name is a URL served by the backend; its bytes must equal the ffmpeg file, and
        // comparing them as array strings prints both on a mismatch.
        try (InputStream served = new URL(mine.getString("media_name")).openStream()) {
            assertEquals(Arrays.toString(Files.readAllBytes(new File(song.getPath()).toPath())), Arrays.toString(served.readAllBytes()));
        }
        // Done must close the upload screen; resuming My Uploads then has to reload, so the new
        // upload is its first row.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        TestBackend.settle();
        assertTrue(a.isFinishing());
        uploads.resume();
        TestBackend.settle();
        View row = MyUploadsActivityTest.tab(uploads.get(), 1).getChildAt(0);
        assertEquals("Home session", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void videoIsCompressedByTheBuiltCommandThenSentAndPublishedAsAReply() throws Exception {
        login("alice@example.com", "secret1");
        Uri clip = media("clip.mp4", 2000, "-f", "lavfi", "-i", "testsrc=duration=2:size=320x240:rate=30", "-pix_fmt", "yuv420p");
        // The player shadow gets a 2000 ms duration for the picked clip, matching the two-second
        // test source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, clip), new ShadowMediaPlayer.MediaInfo(2000, 0));
        String copy = new File(app.getDir("media", 0), "inputFile.mp4").getPath();
        // A rotation of 0 is registered for inputFile.mp4 in the app's media directory, so a
        // rotation query on that path has an answer.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(copy), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        // The parent media carries the outlet and suboutlet, so the reply needs no outlet choice;
        // its media id 1 is what parent_media_id must show.
        CommentDetail parent = new CommentDetail();
        parent.setMediaId("1");
        parent.setOutletId("1");
        parent.setSubOutletId("11");
        parent.setOutletName("Politics");
        parent.setSubOutletName("Elections");
        UploadActivity a = Robolectric.buildActivity(UploadActivity.class, new Intent()
                .putExtra("KEY_IS_FROM_COMMENTS", true).putExtra("KEY_MEDIA", parent)).setup().get();
        TestBackend.settle();
        a.findViewById(R.id.tv_action_upload).performClick();
        // The second entry of the source dialog must be Choose From Gallery.
        assertEquals("Choose From Gallery", choose(1));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(clip));
        // Settles at least once, then up to 30 times while the compressing progress bar stays
        // visible, giving the compression time to end.
        for (int i = 0; i == 0 || i < 30 && a.findViewById(R.id.ll_compressing_progressbar).getVisibility() == View.VISIBLE; i++)
            TestBackend.settle();
        Host.runStartedServices();
        TestBackend.settle();

        ((EditText) a.findViewById(R.id.et_title)).setText("My answer");
        ((EditText) a.findViewById(R.id.et_description)).setText("A reply in video");
        a.findViewById(R.id.tv_stance_against).performClick();
        a.findViewById(R.id.btn_publish).performClick();
        TestBackend.settle();
        JSONObject mine = api("my_upload", "action", "video").getJSONObject("details").getJSONArray("video").getJSONObject(0);
        // The stored upload must carry created_as 2, parent media id 1 and the parent's suboutlet
        // Elections.
        assertEquals("My answer|2|1|Elections", mine.getString("title") + "|" + mine.getString("created_as")
                + "|" + mine.getString("parent_media_id") + "|" + mine.getString("sub_outlet_name"));
        File sent = File.createTempFile("sent", ".mp4");
        try (InputStream served = new URL(mine.getString("media_name")).openStream()) {
            Files.write(sent.toPath(), served.readAllBytes());
        }
        // ffprobe reads the first video stream of the served file; the built command must have
        // produced Constrained Baseline H.264 at 21 frames per second from the 30 fps source.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=codec_name,profile,r_frame_rate", "-of", "csv=p=0", sent.getPath()).start();
        assertEquals("h264,Constrained Baseline,21/1", new String(probe.getInputStream().readAllBytes()).trim());
    }

    @Test
    public void twoUploadsAtOnceEachEndWithTheirOwnKeyAndFileAndAFailedStartIsTold() throws Exception {
        AppPreferences.putString(app, "user_name", "alice");
        List<UploadRequest> sent = new ArrayList<>(), done = new ArrayList<>(), failed = new ArrayList<>();
        // The listener only records requests, so both outcomes can be counted after the looping
        // below.
        UploadListener listener = new UploadListener() {
            public void onProgress(int uploadId, int value) { }
            public void onComplete(UploadRequest r) { done.add(r); }
            public void onError(UploadRequest r, int uploadId, Exception e) { failed.add(r); }
        };
        File[] files = new File[2];
        for (int i = 0; i < 2; i++) {
            files[i] = File.createTempFile("clip", ".mp4");
            Files.write(files[i].toPath(), ("clip " + i).getBytes(StandardCharsets.UTF_8));
            UploadRequest r = new UploadRequest();
            r.setVideo(true);
            r.setLocalPath(files[i].getPath());
            r.setMediaId("clip " + i);
            // Each request has its own file and media id, so a mix-up between the two uploads
            // would show in the served contents.
            S3UploadManager.getInstance(app, null).upload(r, listener);
            sent.add(r);
            Thread.sleep(5); // the key comes from the clock
        }
        Host.runStartedServices();
        // At least five rounds of 50 ms pass, then rounds go on until both requests have an
        // outcome, up to 300 rounds, about 15 s.
        for (int i = 0; i < 300 && (i < 5 || done.size() + failed.size() < 2); i++) { // and a moment more
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Collections.emptyList(), failed);
        assertEquals(2, done.size());
        for (UploadRequest r : sent)
            try (InputStream served = new URL(r.getUrl()).openStream()) {
                // Each served file must hold its own media id text, so neither upload can have
                // overwritten the other.
                assertEquals(r.getMediaId(), new String(served.readAllBytes(), StandardCharsets.UTF_8));
            }
        // Both local files must be gone after their uploads completed.
        assertTrue(!files[0].exists() && !files[1].exists());

        // A directory as the local path must be reported to onError at once, with no service run,
        // and be the only failure.
        UploadRequest folder = new UploadRequest();
        folder.setLocalPath(Files.createTempDirectory("media").toString());
        S3UploadManager.getInstance(app, null).upload(folder, listener);
        assertEquals(Collections.singletonList(folder), failed);
    }

    @Test
    public void aFailedRegistrationOfTheStoredFileEndsTheUpload() throws Exception {
        UploadActivity a = Robolectric.buildActivity(UploadActivity.class, new Intent().putExtra("KEY_UPLOAD_AUDIO", true)).setup().get();
        TestBackend.settle();
        pick(a, media("song.mp3", 3000, "-f", "lavfi", "-i", "sine=duration=3"));
        a.onError(RequestManager.ApiAction.UPLOAD_AMAZON, new NoConnectionError()); // the upload_amazon post failed
        // After the failed registration, the progress bar is hidden and the video choice can be
        // used again.
        assertEquals(View.GONE, a.findViewById(R.id.ll_progress_bar).getVisibility());
        assertTrue(a.findViewById(R.id.rb_video).isEnabled());
        // Publishing now must ask for a file, so the failed upload left no usable file chosen.
        a.findViewById(R.id.btn_publish).performClick();
        assertEquals(a.getString(R.string.validation_upload_audio_video_file), LoginActivityTest.snackbar(a));
        Host.runStartedServices(); // lets the stored transfer end
        TestBackend.settle();
    }

    @Test
    public void theUploadCircleWritesItsPercentageInFilledText() {
        UploadActivity a = Robolectric.buildActivity(UploadActivity.class).setup().get();
        Canvas canvas = new Canvas();
        // Drawing the progress view on a bare canvas records its text; the first drawn text must
        // use a paint with FILL style.
        a.findViewById(R.id.pb_upload_progress).draw(canvas);
        assertEquals(Paint.Style.FILL, shadowOf(canvas).getDrawnTextEvent(0).paint.getStyle());
    }

    @Test
    public void aFileOfTheWrongFormatOrTooLongIsRefusedWithTheCodesMessage() throws Exception {
        UploadActivity a = Robolectric.buildActivity(UploadActivity.class,
                new Intent().putExtra("KEY_UPLOAD_AUDIO", true)).setup().get();
        TestBackend.settle();
        // A wav file for an audio upload must be refused with the invalid-format message.
        pick(a, media("voice.wav", 3000, "-f", "lavfi", "-i", "sine=duration=3"));
        assertEquals(a.getString(R.string.validation_invalid_audio_format),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        // A 240000 ms file is refused with the duration message, and after both refusals the
        // progress bar is not shown.
        pick(a, media("long.mp3", 240000, "-f", "lavfi", "-i", "sine=duration=240"));
        assertEquals(a.getString(R.string.validation_duration_exceeding),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.ll_progress_bar).getVisibility());
    }
}
