/*
 * Runs a three-step account signup. Step one takes a picture, names, gender, birth date and a
 * state or country; step two takes username, email and password; step three takes outlet choices
 * and the terms agreement. On start it chains the states, countries and outlets requests through
 * the shared RequestManager, and onResponse dispatches each reply by ApiAction and starts the next
 * load. Continue validates the visible step and has the server check username and email before
 * step three, then SignupTask posts everything. Success shows a thank-you dialog, then either
 * stores the profile and opens MainActivity or first asks for a six-digit email code.
 */
package com.TalraVio.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.Utilities.MessageDisplay;
import com.TalraVio.adapters.OutletSelectionAdapter;
import com.TalraVio.datepicker.DatePicker;
import com.TalraVio.datepicker.DatePickerBuilder;
import com.TalraVio.datepicker.DatePickerDialog;
import com.TalraVio.listener.OptionListener;
import com.TalraVio.model.CompositeInfo;
import com.TalraVio.model.Link;
import com.TalraVio.model.NamedPair;
import com.TalraVio.model.Option;
import com.TalraVio.network.FormPostBuilder;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.VolleyError;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;
import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity implements View.OnClickListener,
        OptionListener, ResponseListener,
        DatePickerDialog.OnDateSetListener {


    /**
     * Date last chosen in the picker, seeded with today in initFirebaseAndIntent and passed back
     * to showDatePicker so it reopens on the previous choice; the month is zero-based as in
     * Calendar.
     */
    int birthYear;
    int birthMonth;
    int birthDay;
    private Context context;
    private Activity activity;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private CircleImageView profileImageView;
    private ImageView backButton, previousStepButton;
    private EditText etChooseAvatar, etDob, etGender, etState, etCountry, etFirstName, etLastName, etUsername, etEmail,
            etConfirmEmail, etPassword, etConfirmPassword;
    private TextView continueText;
    private TextView agreementText;
    private RelativeLayout rootLayout;
    private LinearLayout stepOneLayout, stepTwoLayout, stepThreeLayout;
    private RecyclerView outletList;
    private Calendar calendar;
    /**
     * Output file URI handed to the camera in openCamera; onActivityResult reads the picture back
     * from it because the capture result intent itself is not used.
     */
    private Uri photoUri;
    /**
     * Visible step, from 1 to 3; onNextClicked, onPreviousClicked and the username-check reply
     * move it and swap the three step layouts to match.
     */
    private int currentStep = 1;
    /**
     * Indices into the gender, state and country dialog lists, used to preselect the last choice;
     * -1 preselects nothing. Choosing a state resets countryIndex, and choosing a country resets
     * stateIndex.
     */
    private int genderIndex = -1;
    private int stateIndex = -1;
    private int countryIndex = -1;
    /**
     * Firebase messaging token read at start and sent as device_id with the signup form.
     */
    private String deviceId = "";
    /**
     * Form values copied out of the views by validateCurrentStep and the pickers, then read by
     * SignupTask. stateId and countryId start at "0" and hold server ids, not display names;
     * profileImageUrl is set only once a Facebook picture has loaded.
     */
    private String profileImagePath = "",
            username = "", email = "", password = "",
            stateId = "0", countryId = "0", firstName = "", lastName = "", dateOfBirth = "",
            gender = "", profileImageUrl = "", verificationCode = "";
    /**
     * Server lists filled by onResponse: states keeps the id in name and the display name in url,
     * countries keeps the id in first and the name in second, outlets keeps the id in name and the
     * label in value.
     */
    private ArrayList<Link> states = new ArrayList<Link>();
    private ArrayList<NamedPair> countries = new ArrayList<NamedPair>();
    private ArrayList<Option> outlets = new ArrayList<Option>();
    /**
     * Outlet ids ticked in the outlet list, kept in step by onOptionSelected and joined with
     * commas into the signup form.
     */
    private ArrayList<String> selectedOutletIds = new ArrayList<String>();
    /**
     * Set when the avatar text changes or a photo is taken or picked; step one accepts a picture
     * only if this is true or a Facebook picture URL is present.
     */
    private boolean avatarChanged = false;
    /**
     * countrySelected records which radio button was checked at step one and decides whether
     * SignupTask sends a state or a country field. notifyEnabled mirrors the auto-email box at
     * step three. fromFacebook comes from the launching intent and lifts the password checks.
     */
    private boolean countrySelected = false, notifyEnabled = false, fromFacebook = false;
    private CompositeInfo facebookProfile = null;

    private CheckBox autoEmailCheck, agreeCheck;
    private RadioButton stateRadio, countryRadio;
    /**
     * Details object from a successful signup reply; completeSignup reads the stored profile
     * values from it, so it must only run after SignupTask has set this.
     */
    private JSONObject signupDetails;
    /**
     * Messages gathered from failed replies; sendErrorReport mails them together as one text.
     */
    ArrayList<String> errorLog = new ArrayList<String>();

    /**
     * Builds the signup screen, wires its listeners and starts the states request that begins the
     * data loading chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_signup);
            activity = this;
            context = this;
            // Order matters: the intent extras must be read before prefillFromFacebook uses them,
            // views must be bound before listeners and the progress dialog are touched, and
            // response listeners must be registered before loadStates sends the first request. Any
            // exception here is only printed, and the StrictMode reset below still runs.
            initFirebaseAndIntent();
            bindViews();
            bindClickListeners();
            watchAvatarChanges();
            prefillFromFacebook();
            registerApiListeners();
            setSupportActionBar(toolbar);
            loadStates();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replace the VM policy with an empty one so file URIs can be handed to other apps.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    /**
     * Reads the messaging token and the Facebook flag and profile from the intent, and seeds the
     * birth date fields with today's date.
     */
    private void initFirebaseAndIntent() {
        FirebaseApp.initializeApp(this);
        deviceId = FirebaseInstanceId.getInstance().getToken();
        Log.d("FCM", "RegID : " + deviceId);
        fromFacebook = getIntent().getBooleanExtra("KEY_IS_FROM_FB", false);
        // facebookProfile stays null unless the flag is set, and each later use of it sits behind
        // a fromFacebook check or a Facebook-only path.
        if (fromFacebook)
            facebookProfile = (CompositeInfo)
                    getIntent().getSerializableExtra("KEY_FB_DETAILS");

        calendar = Calendar.getInstance();
        birthYear = calendar.get(Calendar.YEAR);
        birthMonth = calendar.get(Calendar.MONTH);
        birthDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Looks up the views from activity_signup and creates the shared progress dialog that the
     * network requests show and onResponse dismisses.
     */
    private void bindViews() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            profileImageView = (CircleImageView) findViewById(R.id.iv_upload_image);
            backButton = (ImageView) findViewById(R.id.iv_back);
            previousStepButton = (ImageView) findViewById(R.id.iv_previous_step);
            etChooseAvatar = (EditText) findViewById(R.id.et_choose_avatar);
            etDob = (EditText) findViewById(R.id.et_dob);
            etGender = (EditText) findViewById(R.id.et_gender);
            etState = (EditText) findViewById(R.id.et_state);
            etCountry = (EditText) findViewById(R.id.et_country);
            etFirstName = (EditText) findViewById(R.id.et_firstname);
            etLastName = (EditText) findViewById(R.id.et_lastname);
            etUsername = (EditText) findViewById(R.id.et_username);
            etEmail = (EditText) findViewById(R.id.et_email);
            etConfirmEmail = (EditText) findViewById(R.id.et_confirm_email);
            etPassword = (EditText) findViewById(R.id.et_pswd);
            etConfirmPassword = (EditText) findViewById(R.id.et_confirm_pswd);
            continueText = (TextView) findViewById(R.id.tv_continue);
            agreementText = (TextView) findViewById(R.id.tv_agreement);
            rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
            stepOneLayout = (LinearLayout) findViewById(R.id.ll_step_one);
            stepTwoLayout = (LinearLayout) findViewById(R.id.ll_step_two);
            stepThreeLayout = (LinearLayout) findViewById(R.id.ll_step_three);
            stateRadio = (RadioButton) findViewById(R.id.rb_state);
            countryRadio = (RadioButton) findViewById(R.id.rb_country);
            outletList = (RecyclerView) findViewById(R.id.rv_outlets);
            autoEmailCheck = (CheckBox) findViewById(R.id.cb_auto_email);
            agreeCheck = (CheckBox) findViewById(R.id.cb_i_agree);
            progressDialog = new ProgressDialog(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes every tappable field and button to onClick, which dispatches on the view id.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        profileImageView.setOnClickListener(this);
        etChooseAvatar.setOnClickListener(this);
        etDob.setOnClickListener(this);
        etGender.setOnClickListener(this);
        etState.setOnClickListener(this);
        etCountry.setOnClickListener(this);
        stateRadio.setOnClickListener(this);
        countryRadio.setOnClickListener(this);
        continueText.setOnClickListener(this);
        previousStepButton.setOnClickListener(this);
    }

    private void watchAvatarChanges() {
        // Any change of the avatar text counts as a chosen profile picture for validation
        etChooseAvatar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Also fires when onActivityResult clears the text after a photo, which sets the
                // same flag again.
                avatarChanged = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Applies input behaviour used by both signup paths, then for a Facebook signup fills names,
     * email and gender from the profile and hides the password fields, since validateCurrentStep
     * skips password checks on that path.
     */
    private void prefillFromFacebook() {
        try {
            // The EditText returned by disallowWhitespace is stored back into the field.
            etEmail = AppUtils.disallowWhitespace(etEmail);
            etConfirmEmail = AppUtils.disallowWhitespace(etConfirmEmail);
            progressDialog.setMessage("Loading.....");
            progressDialog.setCancelable(false);
            etPassword.setTransformationMethod(new PasswordTransformationMethod());
            etConfirmPassword.setTransformationMethod(new PasswordTransformationMethod());
            setupTermsLinks();
            if (fromFacebook) {
                // hide password and confirm password incase of facebook access
                etPassword.setVisibility(View.GONE);
                etConfirmPassword.setVisibility(View.GONE);
                // Null profile values become empty strings so setText and the later trim calls
                // receive text.
                etFirstName.setText(facebookProfile.getFirstName() == null ? "" : facebookProfile.getFirstName());
                etLastName.setText(facebookProfile.getLastName() == null ? "" : facebookProfile.getLastName());
                etEmail.setText(facebookProfile.getEmail() == null ? "" : facebookProfile.getEmail());
                etConfirmEmail.setText(facebookProfile.getEmail() == null ? "" : facebookProfile.getEmail());
                etGender.setText(facebookProfile.getGender() == null ? "" : facebookProfile.getGender());
                // Copied into the form values straight away; validateCurrentStep reads names,
                // gender and email again when the steps are checked.
                gender = etGender.getText().toString().trim();
                firstName = etFirstName.getText().toString().trim();
                lastName = etLastName.getText().toString().trim();
                email = etEmail.getText().toString().trim();
                // Only a non-blank picture URL is loaded. A successful load sets profileImageUrl,
                // which lets step one pass without choosing an avatar, and starts ProfileImageTask
                // so a file path exists for the upload; a failed load leaves both unset.
                if (facebookProfile.getPictureUrl() != null &&
                        !facebookProfile.getPictureUrl().trim().equalsIgnoreCase(""))
                    Picasso.with(context).load(facebookProfile.getPictureUrl().trim()).fit().centerCrop()
                            .into(profileImageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    profileImageUrl = facebookProfile.getPictureUrl().trim();
                                    new ProfileImageTask().execute(new Context[0]);
                                }

                                @Override
                                public void onError() {

                                }
                            });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes this activity to the five actions it sends; onDestroy removes the same five so
     * the singleton stops calling a finished activity.
     */
    private void registerApiListeners() {
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.GET_STATES, this);
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.GET_COUNTRIES, this);
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.GET_OUTLET_LIST, this);
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.VERIFY_EMAIL, this);
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.CHECK_USERNAME_EMAIL, this);
    }

    @Override
    protected void onDestroy() {
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.GET_STATES, this);
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.GET_COUNTRIES, this);
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.GET_OUTLET_LIST, this);
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.VERIFY_EMAIL, this);
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.CHECK_USERNAME_EMAIL, this);
        super.onDestroy();
    }

    /**
     * Builds the outlet list with this activity as the OptionListener, so ticking an outlet calls
     * onOptionSelected. Runs after each outlet reply that carried a details array, once outlets
     * has been refilled.
     */
    private void setupOutletList() {
        outletList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        outletList.setLayoutManager(layoutManager);
        outletList.setNestedScrollingEnabled(false);
        OutletSelectionAdapter adapter = new OutletSelectionAdapter(activity, outlets, this);
        outletList.setAdapter(adapter);
    }

    /**
     * Advances only after validateCurrentStep passes. Step one moves straight to step two; step
     * two waits for the username check reply in onResponse to show step three; step three starts a
     * new SignupTask, and the cap keeps currentStep at 3 there.
     */
    private void onNextClicked() {
        AppUtils.hideKeyboard(this);
        if (validateCurrentStep()) {

            // Step one's layout is hidden whichever step passes; at steps two and three it is
            // already hidden.
            stepOneLayout.setVisibility(View.GONE);
            if (currentStep == 1) {
                stepTwoLayout.setVisibility(View.VISIBLE);
                stepThreeLayout.setVisibility(View.GONE);
                if (currentStep < 3)
                    ++currentStep;

            } else if (currentStep == 2) {
                checkUsername();
                // Returns before the back arrow line because onResponse shows step three and the
                // arrow itself once the server accepts the username and email.
                return;
            } else {
                new SignupTask().startSignup();
                if (currentStep < 3)
                    ++currentStep;

            }
            previousStepButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the step-two username and email for a server check; offline it does nothing and the
     * form stays on step two.
     */
    private void checkUsername() {
        if (AppUtils.isNetworkConnected(context)) {
            progressDialog.show();
            Map<String, String> params = new HashMap<String, String>();
            params.put("email", email);
            params.put("username", username);
            RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.CHECK_USERNAME_EMAIL, UrlBuilder.buildUrl("check_username_email"), params);
        }
    }

    /**
     * Goes back one step and restores the Continue label, which step three had changed to the
     * sign-up label. Going from step two to one hides the back arrow, since step one has no
     * previous step.
     */
    private void onPreviousClicked() {
        AppUtils.hideKeyboard(this);
        continueText.setText(getResources().getString(R.string.action_continue));
        if (currentStep == 2) {
            stepOneLayout.setVisibility(View.VISIBLE);
            stepTwoLayout.setVisibility(View.GONE);
            previousStepButton.setVisibility(View.GONE);
        } else {
            stepOneLayout.setVisibility(View.GONE);
            stepTwoLayout.setVisibility(View.VISIBLE);
        }
        currentStep--;
        stepThreeLayout.setVisibility(View.GONE);
    }

    /**
     * Copies the visible fields into the form values and checks them in order, showing the first
     * failing message and returning false. For example, at step two the username abc stops at the
     * six-character minimum before email is looked at. Email confirmation ignores case while
     * password confirmation must match exactly, and the four password checks are skipped for
     * Facebook signups.
     */
    private boolean validateCurrentStep() {

        firstName = etFirstName.getText().toString().trim();
        lastName = etLastName.getText().toString().trim();
        gender = etGender.getText().toString().trim();
        boolean valid = true;
        if (currentStep == 1) {
            countrySelected = countryRadio.isChecked();
            // A picture passes when the avatar text changed, a photo was chosen, or a Facebook
            // picture URL loaded; otherwise the message shows and the chain falls through to
            // return false.
            if (!(avatarChanged || !profileImageUrl.equalsIgnoreCase("")))
                MessageDisplay.showMessage(context, rootLayout, getResources().getString(R.string.validation_enter_profile_image), 2, false);
            else if (etFirstName.getText().toString().trim().equalsIgnoreCase("")) {
                MessageDisplay.showMessage(context, rootLayout, getResources().getString(R.string.validation_enter_first_name), 2, false);
                (etFirstName).requestFocus();
                return false;

            } else if (etLastName.getText().toString().trim().equalsIgnoreCase("")) {
                MessageDisplay.showMessage(context, rootLayout, getResources().getString(R.string.validation_enter_last_name), 2, false);
                (etLastName).requestFocus();
                return false;

            } else if (etState.getText().toString().trim().equalsIgnoreCase("") &&
                    etCountry.getText().toString().trim().equalsIgnoreCase(""))
                MessageDisplay.showMessage(context, rootLayout, getResources().getString(R.string.validation_enter_state_or_country), 2, false);
            else
                return valid;
        } else if (currentStep == 2) {
            username = etUsername.getText().toString().trim();
            email = etEmail.getText().toString().trim();
            String confirmEmail = etConfirmEmail.getText().toString().trim();
            password = etPassword.getText().toString().trim();
            String confirmPassword = etConfirmPassword.getText().toString().trim();
            if (username.equalsIgnoreCase("")) {
                MessageDisplay.showMessage(context, rootLayout, getResources().getString(R.string.validation_enter_username), 2, false);
                etUsername.requestFocus();
            } else if (username.length() < 6) {
                MessageDisplay.showMessage(context, rootLayout, getResources().getString(R.string.validation_username_min_char_validation), 2, false);
                etUsername.requestFocus();
            } else if (email.equalsIgnoreCase("")) {
                MessageDisplay.showMessage(context, rootLayout, getResources().getString(R.string.validation_enter_email), 2, false);
                etEmail.requestFocus();
            } else if (!AppUtils.isValidEmail(email)) {
                MessageDisplay.showMessage(context, rootLayout, getResources().getString(R.string.validation_enter_valid_email), 2, false);
                etEmail.requestFocus();
            } else if (confirmEmail.equalsIgnoreCase("")) {
                MessageDisplay.showMessage(context, rootLayout, getResources().getString(R.string.validation_enter_confirm_email), 2, false);
                etConfirmEmail.requestFocus();
            } else if (!confirmEmail.equalsIgnoreCase(email)) {
                MessageDisplay.showMessage(context, rootLayout, getResources().getString(R.string.validation_confirm_email_mismatch), 2, false);
                etConfirmEmail.requestFocus();
            } else if (password.equalsIgnoreCase("") && !fromFacebook) {
                MessageDisplay.showMessage(context, rootLayout, getResources().getString(R.string.validation_enter_password), 2, false);
                etPassword.requestFocus();
            } else if (password.length() < 6 && !fromFacebook) {
                MessageDisplay.showMessage(context, rootLayout, getResources().getString(R.string.validation_password_min_char_validation), 2, false);
                etPassword.requestFocus();
            } else if (confirmPassword.equalsIgnoreCase("") && !fromFacebook) {
                MessageDisplay.showMessage(context, rootLayout, getResources().getString(R.string.validation_enter_confirm_password), 2, false);
                etConfirmPassword.requestFocus();
            } else if (!confirmPassword.equals(password) && !fromFacebook) {
                MessageDisplay.showMessage(context, rootLayout, getResources().getString(R.string.validation_confirm_password_mismatch), 2, false);
                etConfirmPassword.requestFocus();
            } else
                return valid;
        } else {
            // The auto-email choice is read even when the agreement check fails, so it is current
            // whenever SignupTask runs.
            notifyEnabled = autoEmailCheck.isChecked();
            if (!agreeCheck.isChecked()) {
                MessageDisplay.showMessage(context, rootLayout, getResources().getString(R.string.validation_terms_of_service_privacy_policy_agreement), 2, false);
            } else
                return valid;
        }
        return false;
    }

    /**
     * Offers six preset avatars. Each choice writes its label into the avatar field, which the
     * text watcher turns into avatarChanged, shows the drawable, and saves it through AppUtils as
     * the file to upload. The window is widened to full width once the dialog is shown.
     */
    private void showAvatarDialog() {
        final Dialog avatarDialog = new Dialog(context);
        avatarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        avatarDialog.setContentView(R.layout.popup_choose_avatar);
        final TextView avatarAdultMale = (TextView) avatarDialog.findViewById(R.id.tv_avatar_adult_male);
        final TextView avatarAdultFemale = (TextView) avatarDialog.findViewById(R.id.tv_avatar_adult_female);
        final TextView avatarYoungerMale = (TextView) avatarDialog.findViewById(R.id.tv_avatar_younger_male);
        final TextView avatarYoungerFemale = (TextView) avatarDialog.findViewById(R.id.tv_avatar_younger_female);
        final TextView avatarAdultGenderNeutral = (TextView) avatarDialog.findViewById(R.id.tv_avatar_adult_gender_neutral);
        final TextView avatarYoungerGenderNeutral = (TextView) avatarDialog.findViewById(R.id.tv_avatar_younger_gender_neutral);
        avatarAdultMale.setOnClickListener((v) -> {
            avatarDialog.dismiss();
            etChooseAvatar.setText(avatarAdultMale.getText().toString());
            profileImageView.setImageResource(R.drawable.avatar_a);
            // Each preset is saved under the same file name, and the returned path becomes the
            // upload path.
            profileImagePath = AppUtils.saveResourceAsPng(context, R.drawable.avatar_a, "profile_img.jpg");
        });

        avatarAdultFemale.setOnClickListener((v) -> {
            avatarDialog.dismiss();
            etChooseAvatar.setText(avatarAdultFemale.getText().toString());
            profileImageView.setImageResource(R.drawable.avatar_b);
            profileImagePath = AppUtils.saveResourceAsPng(context, R.drawable.avatar_b, "profile_img.jpg");
        });
        avatarYoungerMale.setOnClickListener((v) -> {
            avatarDialog.dismiss();
            etChooseAvatar.setText(avatarYoungerMale.getText().toString());
            profileImageView.setImageResource(R.drawable.avatar_c);
            profileImagePath = AppUtils.saveResourceAsPng(context, R.drawable.avatar_c, "profile_img.jpg");
        });

        avatarYoungerFemale.setOnClickListener((v) -> {
            avatarDialog.dismiss();
            etChooseAvatar.setText(avatarYoungerFemale.getText().toString());
            profileImageView.setImageResource(R.drawable.avatar_d);
            profileImagePath = AppUtils.saveResourceAsPng(context, R.drawable.avatar_d, "profile_img.jpg");
        });

        avatarAdultGenderNeutral.setOnClickListener((v) -> {
            avatarDialog.dismiss();
            etChooseAvatar.setText(avatarAdultGenderNeutral.getText().toString());
            profileImageView.setImageResource(R.drawable.avatar_e);
            profileImagePath = AppUtils.saveResourceAsPng(context, R.drawable.avatar_e, "profile_img.jpg");
        });

        avatarYoungerGenderNeutral.setOnClickListener((v) -> {
            avatarDialog.dismiss();
            etChooseAvatar.setText(avatarYoungerGenderNeutral.getText().toString());
            profileImageView.setImageResource(R.drawable.avatar_f);
            profileImagePath = AppUtils.saveResourceAsPng(context, R.drawable.avatar_f, "profile_img.jpg");
        });
        ImageView alertCross = (ImageView) avatarDialog.findViewById(R.id.cross);
        alertCross.setOnClickListener((v) -> avatarDialog.dismiss());
        avatarDialog.show();
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = avatarDialog.getWindow();
        wmlp.copyFrom(window.getAttributes());
        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmlp);

    }

    /**
     * Saves the server's signup details into AppPreferences as the logged-in profile and opens
     * MainActivity in a fresh task so Back cannot return here. Reached from a Facebook signup's
     * thank-you dialog or from a successful email verification.
     */
    private void completeSignup() {
        AppPreferences.putString(context, "dob", signupDetails.optString("dob"));
        AppPreferences.putString(context, "user_name", signupDetails.optString("user_name"));
        AppPreferences.putString(context, "first_name", signupDetails.optString("first_name"));
        AppPreferences.putString(context, "last_name", signupDetails.optString("last_name"));
        AppPreferences.putString(context, "email", signupDetails.optString("email"));
        // The password comes from the field, not from the server details, and is stored through
        // AppUtils.hashPassword.
        AppPreferences.putString(context, "password", AppUtils.hashPassword(etPassword.getText().toString().trim()));
        AppPreferences.putString(context, "profile_image", signupDetails.optString("profile_image"));
        AppPreferences.putString(context, "gender", signupDetails.optString("gender"));
        AppPreferences.putString(context, "state_id", signupDetails.optString("state_id"));
        AppPreferences.putString(context, "country_id", signupDetails.optString("country_id"));
        // Stored as a boolean: true only when the server's notification_flag equals yes in any
        // letter case.
        AppPreferences.putBoolean(context, "notification_flag", signupDetails.optString("notification_flag").equalsIgnoreCase("yes"));
        AppPreferences.putString(context, "login_type", signupDetails.optString("login_type"));
        // Any login_type other than normal counts as a Facebook login, including a missing one,
        // which optString reads as empty text.
        AppPreferences.putBoolean(context, "isFacebookLogin", !signupDetails.optString("login_type").equalsIgnoreCase("normal"));
        AppPreferences.putString(context, "fb_id", signupDetails.optString("fb_id"));
        AppPreferences.putString(context, "verify_code", signupDetails.optString("verify_code"));
        AppPreferences.putString(context, "status", signupDetails.optString("status"));
        AppPreferences.putString(context, "admin_approve", signupDetails.optString("admin_approve"));
        AppPreferences.putString(context, "forgot_password_code", signupDetails.optString("forgot_password_code"));
        AppPreferences.putString(context, "facebook_login_count", signupDetails.optString("facebook_login_count"));
        AppPreferences.putBoolean(context, "isUserLoggedIn", true);
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
    }

    /**
     * Shows six code boxes for the email sent after signup. The watchers move focus forward when a
     * box holds one character and back to the previous box when it is cleared, so typing and
     * deleting run across the boxes, and focus listeners put the cursor at the end. The dialog
     * cannot be cancelled, so only Verify or the cross closes it, and the cross also ends the
     * activity.
     */
    private void showVerifyDialog() {
        final Dialog verifyDialog = new Dialog(context);
        verifyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        verifyDialog.setContentView(R.layout.popup_verify);
        final EditText digit1 = (EditText) verifyDialog.findViewById(R.id.et_code_digit_1);
        final EditText digit2 = (EditText) verifyDialog.findViewById(R.id.et_code_digit_2);
        final EditText digit3 = (EditText) verifyDialog.findViewById(R.id.et_code_digit_3);
        final EditText digit4 = (EditText) verifyDialog.findViewById(R.id.et_code_digit_4);
        final EditText digit5 = (EditText) verifyDialog.findViewById(R.id.et_code_digit_5);
        final EditText digit6 = (EditText) verifyDialog.findViewById(R.id.et_code_digit_6);

        digit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (digit1.getText().toString().length() == 1)
                    digit2.requestFocus();

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        digit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any length other than one, such as zero after a delete, sends focus back to the
                // first box and places the cursor after its text.
                if (digit2.getText().toString().length() == 1)
                    digit3.requestFocus();
                else {
                    digit1.requestFocus();
                    digit1.setSelection(digit1.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        digit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (digit3.getText().toString().length() == 1)
                    digit4.requestFocus();
                else {
                    digit2.requestFocus();
                    digit2.setSelection(digit2.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        digit4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (digit4.getText().toString().length() == 1)
                    digit5.requestFocus();
                else {
                    digit3.requestFocus();
                    digit3.setSelection(digit3.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        digit5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (digit5.getText().toString().length() == 1)
                    digit6.requestFocus();
                else {
                    digit4.requestFocus();
                    digit4.setSelection(digit4.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        digit6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The last box has no box after it, so it only steps back when emptied.
                if (digit6.getText().toString().length() == 0) {
                    digit5.requestFocus();
                    digit5.setSelection(digit5.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        digit1.setOnFocusChangeListener((view, b) -> {
            if (b)
                digit1.setSelection(digit1.getText().length());
        });
        digit2.setOnFocusChangeListener((view, b) -> {
            if (b)
                digit2.setSelection(digit2.getText().length());
        });
        digit3.setOnFocusChangeListener((view, b) -> {
            if (b)
                digit3.setSelection(digit3.getText().length());
        });
        digit4.setOnFocusChangeListener((view, b) -> {
            if (b)
                digit4.setSelection(digit4.getText().length());
        });
        digit5.setOnFocusChangeListener((view, b) -> {
            if (b)
                digit5.setSelection(digit5.getText().length());
        });
        digit6.setOnFocusChangeListener((view, b) -> {
            if (b)
                digit6.setSelection(digit6.getText().length());
        });

        final TextView msg = (TextView) verifyDialog.findViewById(R.id.tv_msg);
        final TextView emailUsed = (TextView) verifyDialog.findViewById(R.id.tv_email);
        final ImageButton cross = (ImageButton) verifyDialog.findViewById(R.id.ib_cross);
        msg.setText(getResources().getString(R.string.popup_label_verification));
        emailUsed.setText(email);
        final Button btnVerify = (Button) verifyDialog.findViewById(R.id.btn_verify);
        btnVerify.setOnClickListener(view -> {
            verifyDialog.dismiss();
            // Boxes are joined in order; digits 4, 0, 2, 9, 1, 7 give 402917, and empty boxes make
            // a shorter code.
            String code = digit1.getText().toString().trim() +
                    digit2.getText().toString().trim() +
                    digit3.getText().toString().trim() +
                    digit4.getText().toString().trim() +
                    digit5.getText().toString().trim() +
                    digit6.getText().toString().trim();
            // setVerificationCode stores the code and returns true, so verifyEmail runs on each
            // Verify tap.
            if (setVerificationCode(code)) {
                AppUtils.hideKeyboard(activity);
                verifyEmail();
            }
        });

        cross.setOnClickListener(view -> {
            verifyDialog.dismiss();
            finish();
        });
        verifyDialog.setCancelable(false);
        verifyDialog.show();
        // Clearing these flags and forcing the soft input visible brings the keyboard up for the
        // code boxes as the dialog opens.
        verifyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        verifyDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        );
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = verifyDialog.getWindow();

        wmlp.copyFrom(window.getAttributes());
        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmlp);
    }

    /**
     * Stores the code in verificationCode for verifyEmail; its result is always true.
     */
    private boolean setVerificationCode(String code) {
        verificationCode = code;
        return true;
    }

    /**
     * Posts the code with the user id and token saved by SignupTask.onPostExecute; the reply
     * reaches onResponse as VERIFY_EMAIL. Offline it shows the network message, and the code
     * dialog stays closed.
     */
    private void verifyEmail() {
        if (AppUtils.isNetworkConnected(context)) {
            progressDialog.show();
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", AppPreferences.getString(context, "user_id"));
            params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
            params.put("email", email);
            params.put("verification_code", verificationCode);
            RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.VERIFY_EMAIL, UrlBuilder.buildUrl("verify_email"), params);
        } else
            Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();

    }

    /**
     * Lists seven fixed gender labels, preselecting genderIndex; picking one writes the label into
     * the gender field, which validateCurrentStep later copies into gender.
     */
    private void showGenderDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        builderSingle.setTitle(getResources().getString(R.string.title_popup_choose_gender));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(getResources().getString(R.string.popup_gender_male));
        arrayAdapter.add(getResources().getString(R.string.popup_gender_female));
        arrayAdapter.add(getResources().getString(R.string.popup_gender_transgendered_male));
        arrayAdapter.add(getResources().getString(R.string.popup_gender_transgendered_female));
        arrayAdapter.add(getResources().getString(R.string.popup_gender_intersex));
        arrayAdapter.add(getResources().getString(R.string.popup_gender_non_binary));
        arrayAdapter.add(getResources().getString(R.string.popup_gender_questioning));
        builderSingle.setSingleChoiceItems(arrayAdapter, genderIndex, (dialog, which) -> {
            genderIndex = which;
            String strName = arrayAdapter.getItem(which);
            etGender.setText(strName);
            dialog.cancel();
        });
        AlertDialog dialog = builderSingle.create();
        dialog.show();
    }

    /**
     * Builds the list from the loaded state names; a choice stores the state id and clears the
     * country text and index, making state the only location entered.
     */
    private void showStateDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        builderSingle.setTitle(getResources().getString(R.string.title_popup_select_state));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);
        for (int i = 0; i < states.size(); i++)
            arrayAdapter.add(states.get(i).getUrl());

        builderSingle.setSingleChoiceItems(arrayAdapter, stateIndex, (dialog, which) -> {
            stateIndex = which;
            countryIndex = -1;
            String strName = arrayAdapter.getItem(which);
            stateId = states.get(which).getName();
            etState.setText(strName);
            etCountry.setText("");
            dialog.cancel();
        });
        AlertDialog dialog = builderSingle.create();
        dialog.show();
    }

    /**
     * Works like showStateDialog for countries: stores countryId from the pair's first value and
     * clears the state text and index.
     */
    private void showCountryDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        builderSingle.setTitle(getResources().getString(R.string.title_popup_select_country));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);
        for (int i = 0; i < countries.size(); i++)
            arrayAdapter.add(countries.get(i).getSecond());

        builderSingle.setSingleChoiceItems(arrayAdapter, countryIndex, (dialog, which) -> {
            stateIndex = -1;
            countryIndex = which;
            String strName = arrayAdapter.getItem(which);
            countryId = countries.get(which).getFirst();
            etCountry.setText(strName);
            etState.setText("");
            dialog.cancel();
        });
        AlertDialog dialog = builderSingle.create();
        dialog.show();
    }

    /**
     * Turns two ranges of the agreement string into links that open WebViewActivity with a title
     * and page URL, drawn in black and underlined.
     */
    private void setupTermsLinks() {
        try {
            String termsPrivacyPolicy = getResources().getString(R.string.cb_i_agree);
            // Make the Terms Of Service and Privacy Policy parts of the agreement text clickable
            SpannableString ssTermsPrivacyPolicy = new SpannableString(termsPrivacyPolicy);
            ClickableSpan termsClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    Intent webViewIntent = new Intent(context, WebViewActivity.class);
                    webViewIntent.putExtra("KEY_WEBVIEW_TITLE", "Terms Of Service");
                    webViewIntent.putExtra("KEY_WEBVIEW_URL", "https://socialhub.example/terms_of_service_mobile");
                    startActivity(webViewIntent);
                    overridePendingTransition(0, 0);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(context, android.R.color.black));
                    ds.setUnderlineText(true);
                }
            };
            // Offsets are fixed character positions: 28 to 44 spans 16 characters, the length of
            // Terms Of Service, and 49 to 63 spans 14, the length of Privacy Policy, so the string
            // resource must keep those phrases at those positions.
            ssTermsPrivacyPolicy.setSpan(termsClickableSpan, 28, 44,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan privacyClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    Intent webViewIntent = new Intent(context, WebViewActivity.class);
                    webViewIntent.putExtra("KEY_WEBVIEW_TITLE", "Privacy Policy");
                    webViewIntent.putExtra("KEY_WEBVIEW_URL", "https://socialhub.example/privacy_policy_mobile");
                    startActivity(webViewIntent);
                    overridePendingTransition(0, 0);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(context, android.R.color.black));
                    ds.setUnderlineText(true);
                }
            };
            ssTermsPrivacyPolicy.setSpan(privacyClickableSpan, 49, 63,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            agreementText.setText(ssTermsPrivacyPolicy);
            // LinkMovementMethod is what lets the spans receive taps.
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers to mail errorLog: Yes calls sendErrorReport and No only closes. When context is null
     * no dialog is shown.
     */
    private void showErrorReportDialog() {
        if (context != null) {
            final Dialog errorReportDialog = new Dialog(context);
            errorReportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorReportDialog.setContentView(R.layout.popup_confirmation);
            final Button btnYes = (Button) errorReportDialog.findViewById(R.id.btn_yes);
            final Button btnNo = (Button) errorReportDialog.findViewById(R.id.btn_no);
            final TextView msg = (TextView) errorReportDialog.findViewById(R.id.tv_msg);
            msg.setText("Do you want to send error report to developer?");
            btnYes.setOnClickListener((view) -> {
                errorReportDialog.dismiss();
                sendErrorReport();
            });
            btnNo.setOnClickListener((view) -> {
                errorReportDialog.dismiss();

            });
            errorReportDialog.show();
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            Window window = errorReportDialog.getWindow();
            wmlp.copyFrom(window.getAttributes());
            wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wmlp);
        }
    }

    /**
     * Shows the server's verification failure message; any dismissal, by Done or otherwise,
     * reopens the verify dialog so the code can be entered again.
     */
    private void showInfoDialog(Activity activity, String errorMsg) {
        final Dialog infoDialog = new Dialog(activity);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setContentView(R.layout.popup_info);
        final Button btnDone = (Button) infoDialog.findViewById(R.id.btn_done);
        final TextView msg = (TextView) infoDialog.findViewById(R.id.tv_msg);
        msg.setText(errorMsg);
        btnDone.setOnClickListener((view) -> {
            infoDialog.dismiss();
        });
        infoDialog.setOnDismissListener((dialog) -> {
            showVerifyDialog();
        });
        infoDialog.show();
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = infoDialog.getWindow();
        wmlp.copyFrom(window.getAttributes());
        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmlp);

    }

    /**
     * Shows the signup reply's message. It cannot be cancelled, so Done is the only way on:
     * Facebook signups finish with completeSignup, others go to email verification.
     */
    private void showThankYouDialog(String msgStr) {
        final Dialog thankYouDialog = new Dialog(context);
        thankYouDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        thankYouDialog.setContentView(R.layout.popup_thankyou);
        final Button btnDone = (Button) thankYouDialog.findViewById(R.id.btn_done);
        final TextView msg = (TextView) thankYouDialog.findViewById(R.id.tv_msg);
        msg.setText(msgStr);
        btnDone.setOnClickListener((view) -> {
            thankYouDialog.dismiss();
            // Complete facebook signup
            if (fromFacebook)
                completeSignup();
            else
                showVerifyDialog();
        });
        thankYouDialog.setCancelable(false);
        thankYouDialog.show();
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = thankYouDialog.getWindow();
        wmlp.copyFrom(window.getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmlp);
    }


    /**
     * On Android 6.0 and later, asks with request code 1 for whichever of storage write and camera
     * is missing and returns false; onRequestPermissionsResult then opens the photo source dialog
     * when both are granted. Earlier versions grant at install, so it returns true.
     */
    private boolean checkStoragePermissions(Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                    !=
                            PackageManager.PERMISSION_GRANTED) {
                // Only missing permissions are requested; with the camera already granted the
                // array holds just the storage permission.
                ArrayList<String> permissions = new ArrayList<String>();

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED)
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED)
                    permissions.add(Manifest.permission.CAMERA);

                String[] permissionarray = new String[permissions.size()];

                permissionarray = permissions.toArray(permissionarray);


                Log.v("Marshmallow_permission", "Permission is revoked");
                ActivityCompat.requestPermissions(SignupActivity.this, permissionarray, 1);
                return false;
            }
        }
        Log.v("Marshmallow_permission", "Permission is granted");
        return true;

    }

    /**
     * Same pattern for storage write alone, with request code 10, which onRequestPermissionsResult
     * answers by opening the avatar dialog.
     */
    private boolean checkWritePermission(Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ArrayList<String> permissions = new ArrayList<String>();
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED)
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                String[] permissionarray = new String[permissions.size()];
                permissionarray = permissions.toArray(permissionarray);
                Log.v("Marshmallow_permission", "Permission is revoked");
                ActivityCompat.requestPermissions(SignupActivity.this, permissionarray, 10);
                return false;
            }
        }
        Log.v("Marshmallow_permission", "Permission is granted");
        return true;

    }

    /**
     * Item 0 opens the camera and item 1 the gallery; the dialog closes after either.
     */
    private void showPhotoSourceDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("Upload Photo(s)");
        final String[] uploadSources = {"Camera", "Choose From Gallery"};
        builder.setItems(uploadSources, (dialog, which) -> {
            switch (which) {
                case 0: // Camera

                    openCamera();
                    break;
                case 1:
                    pickFromGallery();
                    break;
            }
            dialog.dismiss();
        });
        builder.create();
        builder.show();
    }

    /**
     * Gives the camera a file URI for the capture and keeps it in photoUri, because
     * onActivityResult with request code 2 reads the picture from that file. Handing out a file
     * URI depends on the VM policy reset at the end of onCreate.
     */
    private void openCamera() {
        try {
            Intent captureImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoUri = Uri.fromFile(AppUtils.getProfileImageFile());
            captureImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                captureImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivityForResult(captureImageIntent, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From Android 6.0 a generic image picker is used, before that a pick from the media store's
     * external images; both answer with request code 3, and onActivityResult branches on the same
     * version test to resolve the path.
     */
    private void pickFromGallery() {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        boolean isEnhancedGallery = (currentAPIVersion >= android.os.Build.VERSION_CODES.M) ? true : false;
        Intent i = null;
        if (isEnhancedGallery) {
            i = new Intent();
            i.setType("image/*");
            i.setAction(Intent.ACTION_GET_CONTENT);
        } else
            i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(i, 3);
    }

    /**
     * Handles only successful results. Both branches end with a JPEG bounded to 640 by 480 in the
     * app image directory, delete the intermediate file, show the bitmap, set avatarChanged and
     * clear the avatar text so a preset label no longer shows. Only IOException is caught here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                Bitmap bitmap = null;
                if (requestCode == 2) {
                    // A null photoUri means no capture was started by this instance, so the result
                    // is ignored.
                    if (photoUri == null)
                        return;
                    profileImagePath = AppUtils.getPathFromUri(this, photoUri);
                    File originalImage = new File(profileImagePath);
                    File compressedImage = new Compressor.Builder(this).setMaxWidth(640.0F).setMaxHeight(480.0F).setQuality(100)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setDestinationDirectoryPath(AppUtils.getAppImageDirectory().getAbsolutePath())
                            .build().compressToFile(new File(profileImagePath));
                    // The full-size capture is removed once the compressed copy exists.
                    originalImage.delete();
                    profileImagePath = compressedImage.getAbsolutePath();
                    bitmap = BitmapFactory.decodeFile(profileImagePath);
                    profileImageView.setImageBitmap(bitmap);
                    avatarChanged = true;
                    etChooseAvatar.setText("");
                } else if (requestCode == 3) {
                    Uri uri = data.getData();
                    String filePath = "";
                    int currentAPIVersion = Build.VERSION.SDK_INT;
                    boolean isEnhancedGallery = (currentAPIVersion >= android.os.Build.VERSION_CODES.M) ? true : false;
                    if (isEnhancedGallery) {
                        filePath = AppUtils.getPathFromUri(context, uri);
                    } else {
                        // Select picture from gallery (Android versions older than Marshmallow)
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        // Reads the file path from the media store's DATA column of the first row.
                        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        filePath = cursor.getString(columnIndex);
                        cursor.close();
                    }
                    File originalfile = new File(filePath);
                    // The gallery file is first copied into app storage, and the copy is what gets
                    // compressed and deleted.
                    File copyOfOriginalFile = new File(getFilesDir(), "profile_img.jpg");
                    File copiedFile = AppUtils.copyFile(originalfile, copyOfOriginalFile);
                    if (!copiedFile.exists())
                        return;
                    profileImagePath = copiedFile.getAbsolutePath();
                    // Reassigned to the copy, so the delete below removes the copy and never the
                    // user's gallery file.
                    originalfile = new File(profileImagePath);
                    File compressedImage = new Compressor.Builder(this).setMaxWidth(640.0F).setMaxHeight(480.0F).setQuality(100)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setDestinationDirectoryPath(AppUtils.getAppImageDirectory().getAbsolutePath()).build().compressToFile(new File(profileImagePath));
                    originalfile.delete();
                    profileImagePath = compressedImage.getAbsolutePath();
                    bitmap = BitmapFactory.decodeFile(profileImagePath);
                    profileImageView.setImageBitmap(bitmap);
                    avatarChanged = true;
                    etChooseAvatar.setText("");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the date picker with today as the default and the given date selected; the choice
     * comes back through onDateSet.
     */
    void showDatePicker(int year, int month, int day,
                        int defaultTheme) {
        Calendar today = Calendar.getInstance(TimeZone.getDefault());
        int todayYear = today.get(Calendar.YEAR);
        int todayMonth = today.get(Calendar.MONTH);
        int todayDay = today.get(Calendar.DATE);
        try {

            DatePickerBuilder builder = new DatePickerBuilder()
                    .setContext(this)
                    .setListener(this)
                    .setTheme(defaultTheme)
                    .setDefaultDate(todayYear, todayMonth, todayDay)
                    .setSelectedDate(year, month, day);
            DatePickerDialog datePickerDialog = builder.build();
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the outlet adapter: a ticked option adds its id, and an unticked one removes the
     * first matching id.
     */
    @Override
    public void onOptionSelected(Option option) {
        if (option.isEnabled()) {
            selectedOutletIds.add(option.getName());
        } else {
            selectedOutletIds.remove(option.getName());
        }
    }

    /**
     * Starts the startup chain with an empty POST for states; onResponse then loads countries and
     * outlets in turn. Offline nothing is sent, and a tap on the state field retries while the
     * list is empty.
     */
    private void loadStates() {
        if (AppUtils.isNetworkConnected(context)) {
            progressDialog.show();
            HashMap<String, String> params = new HashMap<String, String>();
            RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.GET_STATES, UrlBuilder.buildUrl("states"), params);
        }
    }

    /**
     * Any failed request, whatever its action, dismisses the shared progress dialog, logs the
     * error and offers an error report.
     */
    @Override
    public void onError(RequestManager.ApiAction api, VolleyError error) {
        progressDialog.dismiss();
        Toast.makeText(context, "Oops! \u00a0We encountered a server issue. \u00a0Please try again", Toast.LENGTH_SHORT).show();
        errorLog.add("SignupActivity - onVolleyRequestFailure : error : " + error);
        showErrorReportDialog();
    }

    private void loadCountries() {
        if (AppUtils.isNetworkConnected(context)) {
            progressDialog.show();
            Map<String, String> params = new HashMap<String, String>();
            RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.GET_COUNTRIES, UrlBuilder.buildUrl("countries"), params);
        }
    }

    private void loadOutlets() {
        if (AppUtils.isNetworkConnected(context)) {
            progressDialog.show();
            Map<String, String> params = new HashMap<String, String>();
            RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.GET_OUTLET_LIST, UrlBuilder.buildUrl("outlet_list"), params);
        }
    }

    /**
     * Dispatches each reply by action. Replies are expected as an object whose data holds status,
     * with 1 meaning success, plus details or msg; parsing errors are printed. The shared progress
     * dialog is dismissed first, and the next load in the chain shows it again.
     */
    @Override
    public void onResponse(RequestManager.ApiAction api, String response) {
        progressDialog.dismiss();
        Log.e("VolleySingleton", "Response " + response);

        if (api.equals(RequestManager.ApiAction.GET_STATES)) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                JSONObject dataObj = jsonObj.optJSONObject("data");
                String status = dataObj.optString("status");
                if (status.equals("1")) {
                    Log.e("VolleySingleton", "Status Message " + status);
                    JSONArray jsonArray = dataObj.optJSONArray("details");
                    states.clear();
                    // Countries load only when the reply carried a details array; an empty array
                    // still continues the chain.
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            Link link = new Link();
                            link.setName(jsonObject.optString("state_id"));
                            link.setUrl(jsonObject.optString("state_name"));
                            states.add(link);
                        }
                        loadCountries();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (api.equals(RequestManager.ApiAction.GET_COUNTRIES)) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                JSONObject dataObj = jsonObj.optJSONObject("data");
                String status = dataObj.optString("status");
                if (status.equals("1")) {
                    Log.e("VolleySingleton", "Status Message " + status);
                    JSONArray jsonArray = dataObj.optJSONArray("details");
                    countries.clear();
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            NamedPair namedPair = new NamedPair();
                            namedPair.setFirst(jsonObject.optString("country_id"));
                            namedPair.setSecond(jsonObject.optString("country_name"));
                            countries.add(namedPair);
                        }
                    }
                    // Outlets load after any successful countries reply, with or without details.
                    loadOutlets();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (api.equals(RequestManager.ApiAction.GET_OUTLET_LIST)) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                JSONObject dataObj = jsonObj.optJSONObject("data");
                String status = dataObj.optString("status");
                if (status.equals("1")) {
                    Log.e("VolleySingleton", "Status Message " + status);
                    JSONArray jsonArray = dataObj.optJSONArray("details");
                    outlets.clear();
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            Option option = new Option();
                            option.setName(jsonObject.optString("id"));
                            option.setValue(jsonObject.optString("outlet_name"));
                            option.setOutletClass(jsonObject.optString("outlet_class"));
                            // Each outlet starts unticked.
                            option.setEnabled(false);
                            outlets.add(option);
                        }
                        setupOutletList();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (api.equals(RequestManager.ApiAction.VERIFY_EMAIL)) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                JSONObject dataObj = jsonObj.optJSONObject("data");
                String status = dataObj.optString("status");
                String errorMsg = dataObj.optString("msg");
                // A verified code finishes signup; a rejection shows the server's msg and, when
                // that dialog closes, the code dialog again.
                if (status.equals("1")) {
                    Log.e("VolleySingleton", "Status Message " + status);
                    completeSignup();
                } else {
                    showInfoDialog(this, errorMsg);
                    errorLog.add("SignupActivity - onVolleyRequestSuccess VERIFY_EMAIL API else: ");
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorLog.add("SignupActivity - onVolleyRequestSuccess VERIFY_EMAIL Exception : " + e);
                showErrorReportDialog();
            }
        } else if (!api.equals(RequestManager.ApiAction.CHECK_USERNAME_EMAIL)) {
            return;
        } else {
            try {
                JSONObject jsonObj = new JSONObject(response);
                JSONObject dataObj = jsonObj.optJSONObject("data");
                String status = dataObj.optString("status");
                String msg = dataObj.optString("msg");
                // An accepted username and email moves to step three and relabels Continue as
                // sign-up; a rejection shows the server's msg and stays on step two.
                if (status.equals("1")) {
                    Log.e("VolleySingleton", "Status Message " + status);
                    stepTwoLayout.setVisibility(View.GONE);
                    stepThreeLayout.setVisibility(View.VISIBLE);
                    continueText.setText(getResources().getString(R.string.action_signup));
                    if (currentStep < 3)
                        ++currentStep;
                    previousStepButton.setVisibility(View.VISIBLE);
                } else
                    MessageDisplay.showMessage(context, rootLayout, msg, 2, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the picked date for the next picker, stores the ISO form sent to the server in
     * dateOfBirth, and shows a display form in the field; both formats come from AppUtils.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        birthYear = year;
        birthMonth = month;
        birthDay = day;
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTime(calendar.getTime());
        tomorrow.add(Calendar.DATE, 1);

        dateOfBirth = AppUtils.formatIsoDate(calendar);
        String selected = AppUtils.formatCalendarDate(calendar);
        Log.d("TAG_SOCIAL_HUB", selected);
        etDob.setText(selected);

    }

    /**
     * Sends errorLog through a chooser as plain text. The list's text form separates entries with
     * a comma and a space, so replacing commas leaves blank lines between them: [a, b] becomes [a,
     * two newlines, then a space and b]. Commas inside an entry are replaced too.
     */
    public void sendErrorReport() {
        String send_content = "";
        Intent i = new Intent(Intent.ACTION_SEND);
        send_content = errorLog.toString().replace(",", "\n\n");
        i.setType("plain/text");
        i.putExtra(Intent.EXTRA_EMAIL,
                new String[]{"developer.one@support-team.example", "developer.two@support-team.example"});

        i.putExtra(Intent.EXTRA_SUBJECT,
                "SOCIAL HUB Error Report Send To Developer");
        i.putExtra(Intent.EXTRA_TEXT, "" + send_content);
        startActivity(Intent.createChooser(i, "Send mail..."));

    }

    /**
     * Dispatches each listened view by id; the state and country fields open their pickers only
     * while their radio button is checked, and the picture fields ask for permissions first.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.rb_state:
                // The two radio buttons are kept exclusive by hand, and switching to one clears
                // the other's text and preselected index.
                stateRadio.setChecked(true);
                countryRadio.setChecked(false);
                etCountry.setText("");
                countryIndex = -1;
                break;
            case R.id.rb_country:
                countryRadio.setChecked(true);
                stateRadio.setChecked(false);
                etState.setText("");
                stateIndex = -1;
                break;
            case R.id.et_gender:
                showGenderDialog();
                break;
            case R.id.et_dob:
                showDatePicker(birthYear, birthMonth, birthDay, R.style.DatePickerSpinner);
                break;
            case R.id.et_state:
                if (stateRadio.isChecked()) {
                    // With no states yet, the tap reloads them instead of opening the picker; the
                    // user taps again once they arrive.
                    if (states.isEmpty())
                        loadStates();
                    else
                        showStateDialog();
                }
                break;
            case R.id.et_country:
                if (countryRadio.isChecked()) {
                    if (countries.isEmpty())
                        loadCountries();
                    else
                        showCountryDialog();
                }
                break;
            case R.id.iv_upload_image:
                // When permissions are missing the dialog opens later from
                // onRequestPermissionsResult.
                if (checkStoragePermissions(context))
                    showPhotoSourceDialog();
                break;
            case R.id.et_choose_avatar:
                if (checkWritePermission(context))
                    showAvatarDialog();
                break;
            case R.id.tv_continue:
                onNextClicked();
                break;
            case R.id.iv_previous_step:
                onPreviousClicked();
                break;
        }
    }

    /**
     * Both cases prefill a map with granted so that a permission left out of the request, because
     * it was already granted, still counts. For example, if only the camera is requested and
     * granted, storage stays granted in the map and the photo source dialog opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case 10:
                Map<String, Integer> storagePerms = new HashMap<String, Integer>();
                // Initial
                storagePerms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    storagePerms.put(permissions[i], grantResults[i]);

                if (storagePerms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    showAvatarDialog();
                }
                break;
            case 1:

                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    showPhotoSourceDialog();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Downloads the Facebook profile picture in the background after Picasso has shown it, and
     * stores the downloaded file's path in profileImagePath for the signup upload. The returned
     * File is not read; on failure a File with an empty path is returned.
     */
    private class ProfileImageTask extends AsyncTask<Context, Void, File> {
        @Override
        protected File doInBackground(Context... contexts) {
            File imgFile = new File("");
            try {
                profileImagePath = AppUtils.downloadFacebookProfilePicture(facebookProfile.getFacebookId());
                imgFile = new File(profileImagePath);
                return imgFile;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return imgFile;
        }
    }

    /**
     * Posts the whole signup as a multipart form off the main thread and handles the reply on it.
     * An AsyncTask runs only once, so onNextClicked creates a new one for each attempt.
     */
    class SignupTask extends AsyncTask<Void, Void, Void> {
        /**
         * A separate progress dialog from the activity's shared one.
         */
        private ProgressDialog progressDialog;
        private String response;

        /**
         * Executes only with a network connection; otherwise it shows the network message and
         * nothing is sent.
         */
        public void startSignup() {
            if (AppUtils.isNetworkConnected(context)) {
                execute();
            } else
                MessageDisplay.showSnackbar(rootLayout, getResources().getString(R.string.network_message), true);

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                FormPostBuilder builder = new FormPostBuilder(UrlBuilder.buildUrl("signup"), "UTF-8");
                builder.add("first_name", firstName);
                builder.add("last_name", lastName);
                builder.add("date_of_birth", dateOfBirth);
                builder.add("gender", gender);
                // Sends one location field: with the country radio chosen and countryId 12, the
                // pair is country=12; otherwise it is state with stateId.
                builder.add(countrySelected ? "country" : "state",
                        countrySelected ? countryId : stateId);
                builder.add("username", username);
                builder.add("email", email);
                builder.add("password", password);
                builder.add("device_id", deviceId);
                builder.add("device_type", "android");
                builder.add("notification", notifyEnabled ? "yes" : "no");
                if (profileImagePath != null)
                    builder.addFile("profile_pic", profileImagePath);
                builder.add("signup_type",
                        fromFacebook ? "facebook" : "normal");
                if (fromFacebook)
                    builder.add("fb_id", facebookProfile.getFacebookId());
                // Outlets are sent only when some are ticked; ids 3 and 7 become 3,7.
                if (!selectedOutletIds.isEmpty())
                    builder.add("outlets", TextUtils.join(",", selectedOutletIds));
                // Any exception leaves response null, which onPostExecute reports as a network
                // problem.
                response = builder.build();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading");
            progressDialog.show();
        }

        /**
         * On status 1 it keeps the details for completeSignup and saves user_id and
         * mobile_auth_token, which verifyEmail needs, then shows the thank-you dialog; other
         * statuses show the server's msg.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            progressDialog.dismiss();
            if (response != null) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    JSONObject dataObj = jsonObj.optJSONObject("data");
                    String status = dataObj.optString("status");
                    String msg = dataObj.optString("msg");
                    if (status.equals("1")) {
                        Log.e("VolleySingleton", "Status Message " + status);
                        JSONObject objJson = dataObj.optJSONObject("details");
                        signupDetails = objJson;
                        AppPreferences.putString(context, "user_id",
                                objJson.optString("user_id"));
                        AppPreferences.putString(context, "mobile_auth_token",
                                objJson.optString("mobile_auth_token"));
                        showThankYouDialog(dataObj.optString("msg"));
                    } else
                        Snackbar.make(rootLayout, msg, Snackbar.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                MessageDisplay.showSnackbar(rootLayout, getResources().getString(R.string.network_message), true);
        }
    }
}
