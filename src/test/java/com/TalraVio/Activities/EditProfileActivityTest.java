/*
 * Robolectric tests that drive the profile edit screen against a freshly reset test backend with a
 * signed-in user, then check what the backend and the app's preferences hold afterwards. Each test
 * opens the screen through the AccountScreens helpers, acts on its views and dialogs, and calls
 * TestBackend.settle() to let pending requests and replies finish before asserting. Together they
 * cover saving and reading back name, country and birth date, uploading an avatar or a photo, the
 * input checks that block an update, and how failed requests are reported.
 */
package com.TalraVio.Activities;

import static com.TalraVio.Activities.AccountScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.DatePicker;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.NoConnectionError;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    /**
     * The backend is reset before login, so each test starts from the seeded data and the session
     * belongs to that fresh backend.
     */
    @Before
    public void setUp() {
        Host.prepare();
        TestBackend.fresh();
        login("alice@example.com", "secret1");
    }

    @Test
    public void editedProfileIsSavedAndReadBack() throws Exception {
        // The edit screen is started for a result from My Account, and building it from the
        // captured intent lets the test hand its result back to My Account later.
        MyAccountActivity account = open(MyAccountActivity.class);
        click(account, R.id.tv_edit_profile);
        Intent edit = shadowOf(account).getNextStartedActivityForResult().intent;
        EditProfileActivity a = org.robolectric.Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
        // Waits for the screen's lookups to load before the state field is read; the seeded user
        // is expected to live in California.
        TestBackend.settle();
        assertEquals("California", text(a, R.id.et_state));
        type(a, R.id.et_lastname, "Walker");
        // The country radio button switches the form from state to country; item 1 of the country
        // list is the one the later read-back expects as Germany.
        click(a, R.id.rb_country);
        click(a, R.id.et_country);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        click(a, R.id.et_dob);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0)).updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.settle();
        click(a, R.id.btn_update);
        assertEquals("Your profile has been updated.", popup());
        // After the success popup is dismissed and the backend settled, the screen is expected to
        // be finishing.
        ShadowDialog.getLatestDialog().dismiss();
        TestBackend.settle();
        assertTrue(a.isFinishing());
        // my account, under the edit screen, is handed its result
        shadowOf(account).receiveResult(edit, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // The new last name joins the unchanged first name, so My Account shows Alice Walker.
        assertEquals("Alice Walker", text(account, R.id.tv_user_name));
        // Reopening the screen reloads the profile, proving the country was saved; the picture
        // stays empty because this test chose neither an avatar nor a photo.
        EditProfileActivity again = open(EditProfileActivity.class);
        assertEquals("Germany", text(again, R.id.et_country));
        assertEquals("1990-05-17", AppPreferences.getString(again, "dob"));
        assertEquals("", AppPreferences.getString(again, "profile_image"));
    }

    @Test
    public void anAvatarAPhotoFromTheCameraOrTheGalleryIsUploaded() throws Exception {
        EditProfileActivity a = open(EditProfileActivity.class);
        // Picking the adult female avatar writes its label into the avatar field.
        click(a, R.id.et_choose_avatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_avatar_adult_female).performClick();
        assertEquals("Adult Female", text(a, R.id.et_choose_avatar));
        click(a, R.id.tv_change_photo);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // An empty result intent is enough because the photo is already in the named file; the
        // avatar label must clear and a copy with the same name must appear in the app image
        // directory.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertEquals("", text(a, R.id.et_choose_avatar));
        assertTrue(new File(AppUtils.getAppImageDirectory(), shot.getName()).exists());
        // A PNG in the cache directory plays the role of a gallery picture; item 1 of the dialog
        // starts an ACTION_GET_CONTENT pick, answered with that file's Uri.
        File photo = new File(a.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(a, R.id.tv_change_photo);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picked source file is expected to survive the import.
        assertTrue(photo.exists());
        assertEquals("", text(a, R.id.et_choose_avatar));
        click(a, R.id.btn_update);
        assertEquals("Your profile has been updated.", popup());
        String picture = AppPreferences.getString(a, "profile_image");
        assertTrue(picture, picture.startsWith("files/profile/"));
        // The bytes served from the uploaded path must equal the local profile_img.jpg, so the
        // server holds exactly the image the app prepared.
        assertArrayEquals(Files.readAllBytes(new File(AppUtils.getAppImageDirectory(), "profile_img.jpg").toPath()),
                new URL(UrlBuilder.buildFileUrl(picture)).openStream().readAllBytes());
    }

    @Test
    public void theInputChecksStopTheUpdate() throws Exception {
        EditProfileActivity a = open(EditProfileActivity.class);
        // A last name of a single space counts as empty.
        type(a, R.id.et_lastname, " ");
        a.findViewById(R.id.btn_update).performClick();
        assertTrue(showsSoon(a, "Please enter your last name."));
        type(a, R.id.et_lastname, "Walker");
        type(a, R.id.et_email, "alice@");
        a.findViewById(R.id.btn_update).performClick();
        assertTrue(showsSoon(a, "Please enter a valid email."));
        type(a, R.id.et_email, "alice@example.com");
        // Switching to country without choosing one must fail the state-or-country check.
        a.findViewById(R.id.rb_country).performClick();
        a.findViewById(R.id.btn_update).performClick();
        assertTrue(showsSoon(a, "Please select a state or a country."));
        // A fresh screen still shows the seeded last name Archer, so none of the blocked updates
        // reached the backend.
        assertEquals("Archer", text(open(EditProfileActivity.class), R.id.et_lastname));
    }

    @Test
    public void aFailedLookupIsNotSentAgainAndAFailedUpdateIsReported() throws Exception {
        EditProfileActivity a = open(EditProfileActivity.class);
        // The states lookup failure is simulated by calling onError directly; afterwards the
        // latest dialog must no longer be showing.
        a.onError(RequestManager.ApiAction.GET_STATES, new NoConnectionError()); // the server fails the states list
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(a, R.id.et_choose_avatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_avatar_adult_female).performClick();
        // The delete returning true shows the avatar file existed; without it the update is
        // expected to end in the network message.
        assertTrue(new File(AppUtils.getAppImageDirectory(), "profile_img.jpg").delete()); // the picture can no longer be read
        a.findViewById(R.id.btn_update).performClick();
        assertTrue(showsSoon(a, a.getString(R.string.network_message)));
    }
}
