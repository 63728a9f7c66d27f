/*
 * Tests the uploads screen, with its video and audio tabs, using uploads that setUp publishes
 * through raw form posts. api posts a form carrying the saved user id and token plus the given
 * name and value pairs, and returns the reply's data object. publish chains two such calls,
 * registering a file and then publishing it with a title. tab switches the pager, settles the
 * backend and returns the list of whichever fragment is user-visible, and deletes and edits are
 * checked both on the rows and against the server through api.
 */
package com.TalraVio.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.fragments.MyAudioUploadsFragment;
import com.TalraVio.fragments.MyVideoUploadsFragment;
import com.TalraVio.network.RequestManager.ApiAction;
import com.TalraVio.network.UrlBuilder;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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

@RunWith(RobolectricTestRunner.class)
public class MyUploadsActivityTest {

    /** Logs in through the login screen. */
    /** The "data" of a form post to the stand-in as the logged-in user. */
    static JSONObject api(String endpoint, String... params) throws Exception {
        // Reads the logged-in user's id and token from preferences, so a login must come first.
        // params alternate name and value: api("my_upload", "action", "video") posts
        // user_id=…&mobile_auth_token=…&action=video. An odd count makes params[i + 1] throw, and
        // only the values are URL-encoded.
        Context c = RuntimeEnvironment.getApplication();
        StringBuilder body = new StringBuilder("user_id=" + AppPreferences.getString(c, "user_id")
                + "&mobile_auth_token=" + AppPreferences.getString(c, "mobile_auth_token"));
        for (int i = 0; i < params.length; i += 2)
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        // setDoOutput turns the request into a POST with the form as its body; the URL comes from
        // the app's own UrlBuilder.
        HttpURLConnection con = (HttpURLConnection) new URL(UrlBuilder.buildUrl(endpoint)).openConnection();
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A reply with no data object makes getJSONObject throw, which fails the calling test.
        return new JSONObject(new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
    }

    /** Registers and publishes an upload of alice's (media type "1" video, "2" audio). */
    private static void publish(String type, String title) throws Exception {
        // upload_amazon returns the new media_id, which the upload call needs in order to attach
        // the title, outlet, sub-outlet and stance; the duration of 42 is what the video row later
        // shows as 00:42.
        String id = api("upload_amazon", "media_type", type, "media_name", UrlBuilder.buildFileUrl("media/" + title),
                "duration", "42").getString("media_id");
        api("upload", "media_id", id, "title", title, "description", "About " + title, "outlet_id", "3",
                "sub_outlet_id", "31", "stance", "1");
    }

    /**
     * Built in setUp after both uploads exist, so its first load already lists them.
     */
    private MyUploadsActivity screen;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        TestBackend.fresh();
        AccountScreens.login("alice@example.com", "secret1");
        // One video and one audio, so each tab holds exactly one row.
        publish("1", "Harbour set");
        publish("2", "Podcast one");
        screen = Robolectric.buildActivity(MyUploadsActivity.class).setup().get();
        TestBackend.settle();
    }

    /** Shows the tab (0 videos, 1 audios) and returns its list. */
    static RecyclerView tab(MyUploadsActivity screen, int index) {
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(index);
        // Settles so the load started for the newly shown tab finishes before its list is looked
        // up; if no fragment is user-visible the method fails with an AssertionError.
        TestBackend.settle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f.getUserVisibleHint())
                return f.getView().findViewById(R.id.rv_my_uploads);
        throw new AssertionError("no visible tab");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void uploadsAreListedByKindWithTheirStatus() {
        RecyclerView videos = tab(screen, 0);
        assertEquals(1, videos.getAdapter().getItemCount());
        View row = videos.getChildAt(0);
        // The row's fields are joined with | so that one assertion reports every mismatch at once.
        assertEquals("Harbour set|Approved|Live Sessions|00:42", text(row, R.id.tv_title) + "|"
                + text(row, R.id.tv_approved_rejected) + "|" + text(row, R.id.tv_suboutlet_name) + "|" + text(row, R.id.tv_duration));
        // An approved upload also shows its approval date.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_approved_date).getVisibility());
        RecyclerView audios = tab(screen, 1);
        assertEquals(1, audios.getAdapter().getItemCount());
        assertEquals("Podcast one", text(audios.getChildAt(0), R.id.tv_title));
    }

    @Test
    public void anAudiosPageShownBeforeItsViewExistsIsListedOnceItDoes() {
        // The page is selected after create but before start, when the tab's view may not exist
        // yet; the list must still fill once the view does.
        ActivityController<MyUploadsActivity> c = Robolectric.buildActivity(MyUploadsActivity.class).create();
        ((ViewPager) c.get().findViewById(R.id.viewpager)).setCurrentItem(1); // the pager's first page is the audios
        c.start().postCreate(null).resume().visible();
        TestBackend.settle();
        assertEquals(1, tab(c.get(), 1).getAdapter().getItemCount());
    }

    @Test
    public void deleteAskedAndConfirmedRemovesTheRowAndTheUpload() throws Exception {
        RecyclerView videos = tab(screen, 0);
        // Delete asks first, and only the positive button goes on to remove the row and the server
        // record.
        videos.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Your media has been deleted.", LoginActivityTest.snackbar(screen));
        assertEquals(0, videos.getAdapter().getItemCount());
        // The server's video list is empty afterwards, not just the adapter.
        assertEquals(0, api("my_upload", "action", "video").getJSONObject("details").getJSONArray("video").length());
    }

    @Test
    public void aFavouriteOrDeleteReplyThatIsNoJsonOrHasNoDataChangesNothing() {
        RecyclerView videos = tab(screen, 0);
        List<Fragment> tabs = screen.getSupportFragmentManager().getFragments();
        // The fragments are read by position, 0 for videos and 1 for audios, as the casts require.
        MyVideoUploadsFragment v = (MyVideoUploadsFragment) tabs.get(0);
        MyAudioUploadsFragment a = (MyAudioUploadsFragment) tabs.get(1);
        // Each tab's favourite and delete handlers get an HTML error page and an empty JSON
        // object: eight calls in all, after which the video row must still be there.
        for (String reply : new String[] {"<html>502 Bad Gateway</html>", "{}"}) {
            v.onResponse(ApiAction.VIDEO_UPLOAD_FAV_UNFAV, reply);
            v.onResponse(ApiAction.DELETE_VIDEO_UPLOAD, reply);
            a.onResponse(ApiAction.FAV_UNFAV, reply);
            a.onResponse(ApiAction.DELETE_UPLOAD, reply);
        }
        assertEquals(1, videos.getAdapter().getItemCount());
    }

    @Test
    public void editRefusesAnEmptyTitleThenSavesAndPatchesTheRow() throws Exception {
        RecyclerView audios = tab(screen, 1);
        // Edit starts the edit screen for a result; that intent is reused to build the edit screen
        // directly.
        audios.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        EditUploadActivity e = Robolectric.buildActivity(EditUploadActivity.class, edit).setup().get();
        EditText title = e.findViewById(R.id.et_title);
        assertEquals("Podcast one", title.getText().toString());
        // A title of only spaces counts as empty.
        title.setText("  ");
        e.findViewById(R.id.btn_update).performClick();
        assertEquals(e.getString(R.string.validation_enter_title), LoginActivityTest.snackbar(e));
        // The ampersand checks that the title survives form encoding on its way to the server.
        title.setText("Podcast one & two");
        e.findViewById(R.id.btn_update).performClick();
        TestBackend.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        // receiveResult hands the edit screen's result back to the uploads screen, which must
        // patch its row from it.
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        TestBackend.settle();
        assertEquals("Podcast one & two", text(audios.getChildAt(0), R.id.tv_title));
        assertEquals("Podcast one & two", api("my_upload", "action", "audio").getJSONObject("details")
                .getJSONArray("audio").getJSONObject(0).getString("title"));
    }
}
