/*
 * Robolectric tests of the three-step signup screen, run with native graphics so bitmaps are
 * really encoded and decoded. setUp builds the screen and waits for the outlet list's adapter,
 * which the screen sets only after states, countries and then outlets have loaded. stepsOneAndTwo
 * fills step one, continues, fills the account fields and continues again. The tests cover a taken
 * username and a mismatched password on step two, and a full signup with photo, birth date, outlet
 * choice and mailed code. They also cover a failed picture upload and a recycled outlet row that
 * must leave the earlier outlet untouched.
 */
package com.TalraVio.Activities;

import static com.TalraVio.Activities.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.adapters.OutletSelectionAdapter;
import com.TalraVio.model.Option;
import com.TalraVio.network.FormPostBuilder;
import com.TalraVio.network.UrlBuilder;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignupActivityTest {

    /**
     * Built fresh in setUp for every test, and every helper here acts on it.
     */
    private SignupActivity a;

    @Before
    public void setUp() {
        Host.prepare();
        TestBackend.fresh();
        a = Robolectric.buildActivity(SignupActivity.class).setup().get();
        RecyclerView outlets = a.findViewById(R.id.rv_outlets);
        LoginActivityTest.until(() -> outlets.getAdapter() != null); // states, countries, then outlets
    }

    /** Picks an entry of the single-choice list the screen opened (gender, state, photo source). */
    static void pick(int item) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Item 1 is picked for both gender and state, which is why the stored state_id later is 2.
     * Both email fields and both password fields get equal values, so only the username can fail
     * here.
     */
    private void stepsOneAndTwo(String username, String email) {
        type(a, R.id.et_firstname, "Dana");
        type(a, R.id.et_lastname, "Doe");
        click(R.id.et_gender);
        pick(1);
        click(R.id.et_state);
        pick(1);
        click(R.id.tv_continue);
        type(a, R.id.et_username, username);
        type(a, R.id.et_email, email);
        type(a, R.id.et_confirm_email, email);
        type(a, R.id.et_pswd, "secret4");
        type(a, R.id.et_confirm_pswd, "secret4");
        click(R.id.tv_continue);
    }

    @Test
    public void takenUsernameOrAConfirmationInAnotherCaseIsRefusedAtStepTwo() throws Exception {
        // A user with this username is created on the backend first, so step two must refuse the
        // same name.
        LoginActivityTest.signUpByPost("carolyn1", "carolyn1@example.com");
        click(R.id.et_choose_avatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_avatar_adult_female).performClick();
        stepsOneAndTwo("carolyn1", "dana@example.com");

        assertEquals("This username is already taken.", LoginActivityTest.snackbar(a));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS); // the snackbar times out
        type(a, R.id.et_username, "danadoe");
        // Only the case differs from the first password field, and the screen must still report a
        // mismatch.
        type(a, R.id.et_confirm_pswd, "SECRET4");
        click(R.id.tv_continue);
        assertEquals("The passwords do not match.", LoginActivityTest.snackbar(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_step_two).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_step_three).getVisibility());
    }

    @Test
    public void fullSignupPostsFormAndPictureAndTheMailedCodeLogsIn() throws Exception {
        // A 1280 by 960 PNG is written to the cache to serve as the picked gallery photo. The
        // stored copy is later checked to be 640 wide.
        File photo = new File(a.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(R.id.iv_upload_image);
        pick(1);
        Intent gallery = shadowOf(a).getNextStartedActivity();
        // receiveResult hands the file's Uri back to the screen for the intent it started, as the
        // picker would.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        click(R.id.et_dob);
        AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) ((ViewGroup) date.findViewById(android.R.id.custom)).getChildAt(0)).updateDate(1990, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // System.nanoTime makes the username and email differ on each run, so they do not clash
        // with users made earlier.
        String email = "dana" + System.nanoTime() + "@example.com";
        stepsOneAndTwo("dana" + System.nanoTime(), email);
        RecyclerView outlets = a.findViewById(R.id.rv_outlets);
        // Waits until the three outlet rows are attached before ticking the second one.
        LoginActivityTest.until(() -> outlets.getChildCount() == 3);
        ((CheckBox) outlets.getChildAt(1).findViewById(R.id.cb_outlet_selection)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.cb_i_agree)).setChecked(true);
        click(R.id.tv_continue);
        // dialogWith finds the dialog holding the done button. After it is tapped, the code mailed
        // to this address is entered in the verification dialog.
        LoginActivityTest.dialogWith(R.id.btn_done).findViewById(R.id.btn_done).performClick();
        LoginActivityTest.enterCode(ShadowDialog.getLatestDialog(), LoginActivityTest.mailedCode(email), R.id.btn_verify);

        LoginActivityTest.assertOpensHome(a);
        assertEquals("1990-05-17", AppPreferences.getString(a, "dob"));
        // Picking item 1 from the state list gives state_id 2.
        assertEquals("2", AppPreferences.getString(a, "state_id"));
        // The stored password is the hash of the typed one, not the plain text.
        assertEquals(AppUtils.hashPassword("secret4"), AppPreferences.getString(a, "password"));
        // The stored profile_image path is resolved against the backend's base URL and read back.
        // A width of 640 from the 1280-wide source shows the picture was scaled down before it was
        // stored.
        BufferedImage stored = ImageIO.read(new URL(TestBackend.get().baseUrl() + AppPreferences.getString(a, "profile_image")));
        assertEquals(640, stored.getWidth());
        // The subscriptions are fetched with a form post carrying the new user's id and token. The
        // raw JSON must mark sports as selected, the outlet ticked in the second row.
        FormPostBuilder subscriptions = new FormPostBuilder(UrlBuilder.buildUrl("get_subscribe_outlets"), "UTF-8");
        subscriptions.add("user_id", AppPreferences.getString(a, "user_id"));
        subscriptions.add("mobile_auth_token", AppPreferences.getString(a, "mobile_auth_token"));
        assertTrue(subscriptions.build().contains("\"outlet_class\":\"sports\",\"selected\":\"1\""));
    }

    @Test
    public void aFailedSignupUploadIsReported() {
        click(R.id.et_choose_avatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_avatar_adult_female).performClick();
        stepsOneAndTwo("dana" + System.nanoTime(), "dana" + System.nanoTime() + "@example.com");
        LoginActivityTest.until(() -> a.findViewById(R.id.ll_step_three).getVisibility() == View.VISIBLE);
        ((CheckBox) a.findViewById(R.id.cb_i_agree)).setChecked(true);
        // The avatar file saved earlier is deleted before continuing, so the upload cannot read
        // it.
        assertTrue(new File(AppUtils.getAppImageDirectory(), "profile_img.jpg").delete()); // the picture can no longer be read
        click(R.id.tv_continue);
        assertEquals(a.getString(R.string.network_message), LoginActivityTest.snackbar(a));
    }

    @Test
    public void aRecycledOutletRowLeavesTheEarlierOutletAlone() {
        // on starts enabled and off disabled, and told collects every option the adapter reports
        // through its callback.
        Option on = new Option(), off = new Option();
        on.setEnabled(true);
        List<Option> told = new ArrayList<>();
        OutletSelectionAdapter adapter = new OutletSelectionAdapter(a, new ArrayList<>(Arrays.asList(on, off)), told::add);
        // The holder is created with a plain FrameLayout parent, outside any RecyclerView.
        OutletSelectionAdapter.OutletSelectionHolder row = adapter.createOutletHolder(new FrameLayout(a), 0);
        adapter.bindOutlet(row, 0);
        adapter.bindOutlet(row, 1); // the row, scrolled out, shows the next outlet
        // Rebinding must not carry the first outlet's checkbox change over: on stays enabled, off
        // stays disabled and the callback is never called.
        assertTrue(on.isEnabled());
        assertFalse(off.isEnabled());
        assertTrue(told.isEmpty());
    }
}
