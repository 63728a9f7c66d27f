/*
 * Lets the user edit a cached profile (last name, email, gender, date of birth, state or country,
 * photo) and posts it to the server. On create the form is filled from AppPreferences, and then a
 * chain of requests runs: the profile response refreshes the cache and the form and starts the
 * states request, and a successful states response starts the countries request. Each fetch shows
 * the shared progress dialog, and each callback dismisses it. The photo comes from the camera, the
 * gallery or a bundled avatar, and profileImagePath holds the file to upload. validateForm copies
 * the inputs into fields that UpdateProfileTask posts off the main thread, and a successful reply
 * rewrites the cached profile.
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
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.MessageDisplay;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.model.Link;
import com.TalraVio.model.NamedPair;
import com.TalraVio.network.FormPostBuilder;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.UrlBuilder;
import com.TalraVio.datepicker.DatePicker;
import com.TalraVio.datepicker.DatePickerBuilder;
import com.TalraVio.datepicker.DatePickerDialog;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;
import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click listener, network ResponseListener and date callback, so onClick,
 * onResponse, onError and onDateSet all run on this instance and share its fields.
 */
public class EditProfileActivity extends BaseActivity implements View.OnClickListener, ResponseListener, DatePickerDialog.OnDateSetListener {
    private Context context;
    private RelativeLayout rootLayout;
    private Toolbar toolbar;
    private ImageView backButton;
    private TextView changePhotoLabel;
    private CircleImageView profileImageView;
    /**
     * Shows the name of the chosen bundled avatar. It is cleared when a camera or gallery photo
     * replaces the avatar, and its text watcher sets formChanged.
     */
    private EditText avatarInput;
    private EditText dobInput;
    private EditText genderInput;
    private EditText stateInput;
    private EditText countryInput;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText userNameInput;
    private EditText emailInput;
    private Button updateButton;
    private RadioButton stateRadio;
    private RadioButton countryRadio;
    private ProgressDialog progressDialog;
    /**
     * Selected rows in the gender, state and country dialogs. A value of -1 tells
     * setSingleChoiceItems to check no row.
     */
    private int genderIndex = -1;
    private int stateIndex = -1;
    private int countryIndex = -1;
    /**
     * The file the camera app is told to write into. launchCamera sets it, and onActivityResult
     * reads it for request code 2.
     */
    private Uri photoUri;
    /**
     * Path of the file posted as profile_pic. It is set by an avatar choice, a camera or gallery
     * result, or the background download of the current image. It stays empty when none of these
     * has run.
     */
    private String profileImagePath = "";
    /**
     * email, lastName and gender hold a snapshot taken by validateForm, which UpdateProfileTask
     * reads on its worker thread.
     */
    private String email = "";
    /**
     * Server ids for the chosen region, with "0" as the starting value. Both may hold values, but
     * the update posts only the one chosen by useCountry.
     */
    private String stateId = "0";
    private String countryId = "0";
    private String lastName = "";
    private String gender = "";
    /**
     * Each Link stores a state id in its name and the state's display name in its url. Each
     * NamedPair below stores a country id first and a country name second.
     */
    private ArrayList<Link> states = new ArrayList<>();
    private ArrayList<NamedPair> countries = new ArrayList<>();
    /**
     * Starts true and is set again on any avatar text change or new photo. validateForm refuses to
     * submit while it is false.
     */
    private boolean formChanged = true;
    /**
     * Copied from the country radio button by validateForm. It decides whether UpdateProfileTask
     * posts a "country" field or a "state" field.
     */
    private boolean useCountry = false;
    private Calendar calendar;
    /**
     * Default date for the date picker, with the month zero-based as in Calendar.MONTH. These
     * start as today and are replaced by the cached birthday or by the last picked date.
     */
    int dobYear;
    int dobMonth;
    int dobDay;
    /**
     * Value posted as date_of_birth. It is either the cached string or the formatIsoDate form of a
     * picked date, and it stays empty when neither exists.
     */
    String dateOfBirth = "";

    /**
     * Lists state names in a single-choice dialog with stateIndex preselected. Adapter rows are
     * added in the same order as states, so the tapped position maps straight back to a state id.
     */
    private void showStatePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.title_popup_select_state));
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_singlechoice);

        for (int index = 0; index < states.size(); ++index) {
            adapter.add(states.get(index).getUrl());
        }

        builder.setSingleChoiceItems(adapter, stateIndex, (dialog, which) -> {
            stateIndex = which;
            String selectedItem = adapter.getItem(which);
            // stateId takes the id and the field shows the name. The country field is emptied so
            // only one region shows, while countryId keeps its old value.
            stateId = states.get(which).getName();
            stateInput.setText(selectedItem);
            countryInput.setText("");
            dialog.cancel();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Works like showStatePicker but uses countries. The names come from each pair's second value,
     * and countryIndex is preselected.
     */
    private void showCountryPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.title_popup_select_country));
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_singlechoice);

        for (int index = 0; index < countries.size(); ++index) {
            adapter.add(countries.get(index).getSecond());
        }

        builder.setSingleChoiceItems(adapter, countryIndex, (dialog, which) -> {
            countryIndex = which;
            String selectedItem = adapter.getItem(which);
            // Choosing a country stores its id and empties the state field, mirroring the state
            // dialog.
            countryId = countries.get(which).getFirst();
            countryInput.setText(selectedItem);
            stateInput.setText("");
            dialog.cancel();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Fills the form from AppPreferences. It runs from setupProgressDialog with cached data and
     * again after a successful profile response. The state and country text is not set here;
     * onResponse fills it once the lookup lists arrive.
     */
    private void populateForm() {
        // The order must match the rows in showGenderPicker, because the index found here
        // preselects a row there.
        String[] genders = {
                getResources().getString(R.string.popup_gender_male),
                getResources().getString(R.string.popup_gender_female),
                getResources().getString(R.string.popup_gender_transgendered_male),
                getResources().getString(R.string.popup_gender_transgendered_female),
                getResources().getString(R.string.popup_gender_intersex),
                getResources().getString(R.string.popup_gender_non_binary),
                getResources().getString(R.string.popup_gender_questioning)
        };

        for (int index = 0; index < genders.length; ++index) {
            // Matching ignores case. If no entry matches, genderIndex keeps its previous value,
            // which starts at -1. If several match, the last one wins.
            if (genders[index].equalsIgnoreCase(AppPreferences.getString(context, "gender").trim())) {
                genderIndex = index;
            }
        }

        // A cached country_id of "0" means the user picked a state. For example, country_id "0"
        // with state_id "12" checks the state radio and sets stateId to "12". Any other country_id
        // checks the country radio instead.
        if (AppPreferences.getString(context, "country_id").trim().equalsIgnoreCase("0")) {
            stateRadio.setChecked(true);
            countryRadio.setChecked(false);
            stateId = AppPreferences.getString(context, "state_id").trim();
        } else {
            countryRadio.setChecked(true);
            stateRadio.setChecked(false);
            countryId = AppPreferences.getString(context, "country_id").trim();
        }

        userNameInput.setText(AppPreferences.getString(context, "user_name").trim());
        firstNameInput.setText(AppPreferences.getString(context, "first_name").trim());
        lastNameInput.setText(AppPreferences.getString(context, "last_name").trim());
        emailInput.setText(AppPreferences.getString(context, "email").trim());
        genderInput.setText(AppPreferences.getString(context, "gender").trim());

        // An empty value or the all-zero date means no birthday, so the field is left blank rather
        // than formatted.
        if (AppPreferences.getString(context, "dob").trim().equals("0000-00-00")
                || AppPreferences.getString(context, "dob").trim().equals("")) {
            dobInput.setText("");
        } else {
            dobInput.setText(AppUtils.formatDisplayDate(AppPreferences.getString(context, "dob").trim()));
        }

        // Runs only when a profile image name is cached. Picasso loads the file URL into the round
        // view and shows the placeholder until it arrives.
        if (!AppPreferences.getString(context, "profile_image").trim().equalsIgnoreCase("")) {
            Picasso.with(context)
                    .load(UrlBuilder.buildFileUrl(AppPreferences.getString(context, "profile_image").trim()))
                    .placeholder(R.drawable.profile_placeholder)
                    .fit()
                    .centerCrop()
                    .into(profileImageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            // Once the image shows, the same file is downloaded on a background
                            // thread so that profileImagePath names a local copy that
                            // UpdateProfileTask can post.
                            new DownloadProfileImageTask().execute();
                        }

                        @Override public void onError() {}
                    });
        }
    }

    /**
     * Returns true when the camera and external storage can be used now. Otherwise it requests
     * only the missing permissions under request code 1 and returns false.
     * onRequestPermissionsResult then opens the photo options once both are granted.
     */
    private boolean checkStoragePermissions(Context context) {
        // Below API 23, permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.v("Marshmallow_permission", "Permission is granted");
            return true;
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Log.v("Marshmallow_permission", "Permission is granted");
            return true;
        }

        // Builds the list of permissions to request. For example, with storage granted and camera
        // denied, the request contains only CAMERA.
        List<String> permissionsNeeded = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.CAMERA);
        }

        String[] permissionsList = permissionsNeeded.toArray(new String[permissionsNeeded.size()]);
        Log.v("Marshmallow_permission", "Permission is revoked");
        ActivityCompat.requestPermissions(this, permissionsList, 1);
        return false;
    }

    // initialize calendar date
    private void initDateOfBirth() {
        // Defaults to today, so the picker opens on the current date when no birthday is cached.
        calendar = Calendar.getInstance();
        dobYear = calendar.get(Calendar.YEAR);
        dobMonth = calendar.get(Calendar.MONTH);
        dobDay = calendar.get(Calendar.DAY_OF_MONTH);
        Log.d("TALKHUB_logs", "str_dob = " + AppPreferences.getString(context, "dob"));

        // An empty value or the all-zero date counts as no birthday, so the defaults stay and
        // dateOfBirth stays empty.
        if (AppPreferences.getString(context, "dob").trim().equalsIgnoreCase("")
                || AppPreferences.getString(context, "dob").trim().equalsIgnoreCase("0000-00-00")) {
            return;
        }

        // Splits the cached string into year, zero-based month and day for the picker, and keeps
        // the raw string as the value to post back unchanged.
        Calendar user_dob = AppUtils.parseCalendar(AppPreferences.getString(context, "dob"));
        dobYear = user_dob.get(Calendar.YEAR);
        dobMonth = user_dob.get(Calendar.MONTH);
        dobDay = user_dob.get(Calendar.DAY_OF_MONTH);
        dateOfBirth = AppPreferences.getString(context, "dob");
        Log.d("TALKHUB_logs", "str_dob = " + dateOfBirth);
    }


    /**
     * Only the avatar field is watched. Any change to its text, whether from an avatar choice or
     * from clearing it after a photo, marks the form as changed.
     */
    private void addFormWatcher() {
        avatarInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * The dialog cannot be cancelled, so a back press cannot hide it while a request runs. Calling
     * populateForm here shows the cached values before any network reply.
     */
    private void setupProgressDialog() {
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        populateForm();
    }

    /**
     * Subscribes this activity to the three lookups on the shared RequestManager. This must happen
     * before fetchUserProfile so the reply is delivered to onResponse.
     */
    private void registerApiListeners() {
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.GET_STATES, this);
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.GET_COUNTRIES, this);
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.GET_USER_PROFILE, this);
    }

    @Override
    protected void onDestroy() {
        // Removes the three subscriptions so the shared RequestManager stops calling back into
        // this activity after it is destroyed.
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.GET_STATES, this);
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.GET_COUNTRIES, this);
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.GET_USER_PROFILE, this);
        super.onDestroy();
    }

    /**
     * Looks up every view from activity_edit_profile. Any exception is printed and swallowed,
     * which leaves the remaining fields null; the later setup steps would then throw inside
     * onCreate's try block.
     */
    private void bindViews() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            changePhotoLabel = (TextView) findViewById(R.id.tv_change_photo);
            profileImageView = (CircleImageView) findViewById(R.id.iv_upload_image);
            backButton = (ImageView) findViewById(R.id.iv_back);
            avatarInput = (EditText) findViewById(R.id.et_choose_avatar);
            dobInput = (EditText) findViewById(R.id.et_dob);
            genderInput = (EditText) findViewById(R.id.et_gender);
            stateInput = (EditText) findViewById(R.id.et_state);
            countryInput = (EditText) findViewById(R.id.et_country);
            firstNameInput = (EditText) findViewById(R.id.et_firstname);
            lastNameInput = (EditText) findViewById(R.id.et_lastname);
            userNameInput = (EditText) findViewById(R.id.et_username);
            emailInput = (EditText) findViewById(R.id.et_email);
            updateButton = (Button) findViewById(R.id.btn_update);
            rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
            stateRadio = (RadioButton) findViewById(R.id.rb_state);
            countryRadio = (RadioButton) findViewById(R.id.rb_country);
            // The progress dialog is created here, so setupProgressDialog and every fetch must run
            // after bindViews.
            progressDialog = new ProgressDialog(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every tappable view is routed to onClick, which dispatches on the view id.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        changePhotoLabel.setOnClickListener(this);
        avatarInput.setOnClickListener(this);
        genderInput.setOnClickListener(this);
        dobInput.setOnClickListener(this);
        stateInput.setOnClickListener(this);
        countryInput.setOnClickListener(this);
        stateRadio.setOnClickListener(this);
        countryRadio.setOnClickListener(this);
        updateButton.setOnClickListener(this);
    }

    /**
     * Creates a new task on each valid tap, because an AsyncTask instance can be executed only
     * once.
     */
    private void onUpdateClicked() {
        if (!validateForm()) {
            return;
        }

        new UpdateProfileTask().startUpdate();
    }

    /**
     * Copies the inputs into the snapshot fields, then checks them in order. The first failing
     * check shows its message, and the method returns false. It returns true only when every check
     * passes.
     */
    private boolean validateForm() {
        boolean isValid = false;
        lastName = lastNameInput.getText().toString().trim();
        gender = genderInput.getText().toString().trim();
        email = emailInput.getText().toString().trim();
        // The radio button, not which text field is filled, decides whether the state or the
        // country id is posted.
        useCountry = countryRadio.isChecked();

        if (!formChanged) {
            MessageDisplay.showMessage(this.context, rootLayout, getResources().getString(R.string.validation_enter_profile_image),
                    2, false);
            return false;
        }

        // The checks run one at a time, so the user sees a single message per tap, and focus moves
        // to the field at fault where there is one.
        if (lastNameInput.getText().toString().trim().equalsIgnoreCase("")) {
            MessageDisplay.showMessage(this.context, rootLayout, getResources().getString(R.string.validation_enter_last_name),
                    2, false);
            lastNameInput.requestFocus();
        } else if (email.equalsIgnoreCase("")) {
            MessageDisplay.showMessage(this.context, rootLayout, getResources().getString(R.string.validation_enter_email),
                    2, false);
            emailInput.requestFocus();
        } else if (!AppUtils.isValidEmail(email)) {
            MessageDisplay.showMessage(this.context, rootLayout, getResources().getString(R.string.validation_enter_valid_email),
                    2, false);
            emailInput.requestFocus();
        } else if (stateInput.getText().toString().trim().equalsIgnoreCase("") && countryInput.getText().toString().trim().equalsIgnoreCase("")) {
            MessageDisplay.showMessage(this.context, rootLayout, getResources().getString(R.string.validation_enter_state_or_country),
                    2, false);
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Row 0 opens the camera and row 1 opens the gallery. Both send their result back through
     * onActivityResult.
     */
    private void showPhotoOptions() {
        final String[] items = new String[]{"Camera", "Choose From Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("Upload Photo(s)");
        builder.setItems(items, (dialog, item) -> {

            switch (item) {
                case 0:
                    launchCamera();
                    break;
                case 1:
                    pickFromGallery();
                    break;
                default:
                    break;
            }

            dialog.dismiss();
        });

        builder.create();
        builder.show();
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to the file from getProfileImageFile. photoUri is kept
        // so the result handler can find the file, since request code 2 is handled there.
        photoUri = Uri.fromFile(AppUtils.getProfileImageFile());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 2);
    }

    private void pickFromGallery() {
        Intent galleryIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            galleryIntent = new Intent();
            galleryIntent.setType("image/*");
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        startActivityForResult(galleryIntent, 3);
    }

    /**
     * Posts with no parameters. When offline it returns without showing the dialog, so the
     * countries request that follows a states reply does not start either.
     */
    private void fetchStates() {
        if (!AppUtils.isNetworkConnected(context)) {
            return;
        }

        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        String url = UrlBuilder.buildUrl("states");
        RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.GET_STATES, url, params);
    }

    /**
     * Asks the server for the current profile. The user id and token are added only when the user
     * is marked as logged in, and nothing is sent while offline.
     */
    private void fetchUserProfile() {
        if (!AppUtils.isNetworkConnected(context)) {
            return;
        }

        progressDialog.show();
        Map<String, String> params = new HashMap<>();

        if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
            params.put("user_id", AppPreferences.getString(context, "user_id"));
            params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
        }

        String url = UrlBuilder.buildUrl("get_user_profile");
        RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.GET_USER_PROFILE, url, params);
    }

    /**
     * Same pattern as fetchStates. It is reached after a successful states reply or from a tap on
     * an empty country field.
     */
    private void fetchCountries() {
        if (!AppUtils.isNetworkConnected(context)) {
            return;
        }

        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        String url = UrlBuilder.buildUrl("countries");
        RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.GET_COUNTRIES, url, params);
    }

    /**
     * Shows six bundled avatars in a full-width dialog. Each option runs the same steps with its
     * own drawable.
     */
    private void showAvatarDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_choose_avatar);
        TextView avatarAdultMale = (TextView) dialog.findViewById(R.id.tv_avatar_adult_male);
        TextView avatarAdultFemale = (TextView) dialog.findViewById(R.id.tv_avatar_adult_female);
        TextView avatarYoungerMale = (TextView) dialog.findViewById(R.id.tv_avatar_younger_male);
        TextView avatarYoungerFemale = (TextView) dialog.findViewById(R.id.tv_avatar_younger_female);
        TextView avatarAdultNeutral = (TextView) dialog.findViewById(R.id.tv_avatar_adult_gender_neutral);
        TextView avatarYoungerNeutral = (TextView) dialog.findViewById(R.id.tv_avatar_younger_gender_neutral);

        avatarAdultMale.setOnClickListener((view) -> {
            dialog.dismiss();
            avatarInput.setText(avatarAdultMale.getText().toString());
            profileImageView.setImageResource(R.drawable.avatar_a);
            // The drawable is written out through saveResourceAsPng under the name
            // profile_img.jpg, and the returned path becomes the upload file. Setting the avatar
            // text also marks the form as changed.
            profileImagePath = AppUtils.saveResourceAsPng(context, R.drawable.avatar_a, "profile_img.jpg");
        });

        avatarAdultFemale.setOnClickListener((view) -> {
            dialog.dismiss();
            avatarInput.setText(avatarAdultFemale.getText().toString());
            profileImageView.setImageResource(R.drawable.avatar_b);
            profileImagePath = AppUtils.saveResourceAsPng(context, R.drawable.avatar_b, "profile_img.jpg");
        });

        avatarYoungerMale.setOnClickListener((view) -> {
            dialog.dismiss();
            avatarInput.setText(avatarYoungerMale.getText().toString());
            profileImageView.setImageResource(R.drawable.avatar_c);
            profileImagePath = AppUtils.saveResourceAsPng(context, R.drawable.avatar_c, "profile_img.jpg");
        });

        avatarYoungerFemale.setOnClickListener((view) -> {
            dialog.dismiss();
            avatarInput.setText(avatarYoungerFemale.getText().toString());
            profileImageView.setImageResource(R.drawable.avatar_d);
            profileImagePath = AppUtils.saveResourceAsPng(context, R.drawable.avatar_d, "profile_img.jpg");
        });

        avatarAdultNeutral.setOnClickListener((view) -> {
            dialog.dismiss();
            avatarInput.setText(avatarAdultNeutral.getText().toString());
            profileImageView.setImageResource(R.drawable.avatar_e);
            profileImagePath = AppUtils.saveResourceAsPng(context, R.drawable.avatar_e, "profile_img.jpg");
        });

        avatarYoungerNeutral.setOnClickListener((view) -> {
            dialog.dismiss();
            avatarInput.setText(avatarYoungerNeutral.getText().toString());
            profileImageView.setImageResource(R.drawable.avatar_f);
            profileImagePath = AppUtils.saveResourceAsPng(context, R.drawable.avatar_f, "profile_img.jpg");
        });

        ImageView closeImage = (ImageView) dialog.findViewById(R.id.cross);

        closeImage.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
        // The width is stretched to the screen and the height wraps the content. These attributes
        // are applied to the window after show().
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * Rows are added in the same order as the array in populateForm, so genderIndex selects the
     * matching row. A choice updates only the field text, and validateForm later reads that text.
     */
    private void showGenderPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.title_popup_choose_gender));
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_singlechoice);
        adapter.add(getResources().getString(R.string.popup_gender_male));
        adapter.add(getResources().getString(R.string.popup_gender_female));
        adapter.add(getResources().getString(R.string.popup_gender_transgendered_male));
        adapter.add(getResources().getString(R.string.popup_gender_transgendered_female));
        adapter.add(getResources().getString(R.string.popup_gender_intersex));
        adapter.add(getResources().getString(R.string.popup_gender_non_binary));
        adapter.add(getResources().getString(R.string.popup_gender_questioning));

        builder.setSingleChoiceItems(adapter, genderIndex, (dialog, which) -> {
            genderIndex = which;
            String selectedItem = adapter.getItem(which);
            genderInput.setText(selectedItem);
            dialog.cancel();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens the project's date picker on the given default date, with the month zero-based, in the
     * given style. The chosen date comes back through onDateSet on this activity.
     */
    void showDatePicker(int year, int month, int day, int theme) {
        final Calendar c = Calendar.getInstance(TimeZone.getDefault());
        int currentYear = c.get(Calendar.YEAR);
        int currentMonth = c.get(Calendar.MONTH);
        int currentDay = c.get(Calendar.DAY_OF_MONTH);

        // today is the latest date that can be picked
        new DatePickerBuilder()
                .setContext(this)
                .setCallback(this)
                .setTheme(theme)
                .setMaxDate(currentYear, currentMonth, currentDay)
                .setDefaultDate(year, month, day)
                .build()
                .show();
    }

    @Override
    public void onError(RequestManager.ApiAction apiName, VolleyError error) {
        // Every failed request dismisses the dialog. A failed profile request goes on to the
        // states list; a failed lookup is not sent again here (a tap on its field fetches it).
        progressDialog.dismiss();
        if (apiName.equals(RequestManager.ApiAction.GET_USER_PROFILE)) {
            fetchStates();
        }
    }

    /**
     * Dispatches by action after dismissing the dialog. States and countries fill the lookup
     * lists, and the profile reply refreshes the cache. A reply without a data object throws
     * inside the matching try block and is only printed.
     */
    @Override
    public void onResponse(RequestManager.ApiAction apiName, String response) {
        progressDialog.dismiss();
        Log.e("VolleySingleton", "Response " + apiName);

        if (apiName.equals(RequestManager.ApiAction.GET_STATES)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject data = jsonObject.optJSONObject("data");
                String status = data.optString("status");

                if (status.equals("1")) {
                    Log.e("VolleySingleton", "Status Message " + status);
                    JSONArray details = data.optJSONArray("details");
                    // The list is cleared before it is refilled, so repeated fetches do not add
                    // duplicates. A null details array leaves it empty and returns before the
                    // countries request.
                    states.clear();

                    if (details == null) {
                        return;
                    }

                    for (int index = 0; index < details.length(); ++index) {
                        JSONObject stateJsonObject = details.optJSONObject(index);
                        Link state = new Link();
                        state.setName(stateJsonObject.optString("state_id"));
                        state.setUrl(stateJsonObject.optString("state_name"));

                        // Restores the saved selection. For example, with a cached state_id of "5"
                        // found at row 2, stateIndex becomes 2 and the field shows that row's
                        // name.
                        if (AppPreferences.getString(context, "state_id").trim().equalsIgnoreCase(state.getName())) {
                            stateIndex = index;
                            stateId = state.getName();
                            String str_state_name = state.getUrl();
                            stateInput.setText(str_state_name);
                        }

                        states.add(state);
                    }

                    // Countries are requested only after states load with status "1", so a failed
                    // states reply leaves the countries list empty until the country field is
                    // tapped.
                    fetchCountries();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (apiName.equals(RequestManager.ApiAction.GET_COUNTRIES)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject data = jsonObject.optJSONObject("data");
                String status = data.optString("status");

                String statusMsg = data.optString("msg");

                // Status "1" rebuilds the countries list. This is the last request in the chain,
                // so nothing is fetched afterwards.
                if (status.equals("1")) {

                    Log.e("VolleySingleton", "Status Message " + status);

                    JSONArray details = data.optJSONArray("details");
                    countries.clear();

                    if (details == null) {
                        return;
                    }

                    for (int index = 0; index < details.length(); ++index) {
                        JSONObject countryJsonObject = details.optJSONObject(index);
                        NamedPair country = new NamedPair();
                        country.setFirst(countryJsonObject.optString("country_id"));
                        country.setSecond(countryJsonObject.optString("country_name"));

                        // Restores the saved country in the same way. The cached id "0" used for
                        // state users matches no real row.
                        if (AppPreferences.getString(context, "country_id").trim().equalsIgnoreCase(country.getFirst())) {
                            countryIndex = index;
                            countryId = country.getFirst();
                            String country_name = country.getSecond();
                            countryInput.setText(country_name);
                        }

                        countries.add(country);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (apiName.equals(RequestManager.ApiAction.GET_USER_PROFILE)) {
            Log.e("VolleySingleton", "Response " + apiName);

            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject data = jsonObject.optJSONObject("data");
                String status = data.optString("status");
                String statusMsg = data.optString("msg");
                Log.e("VolleySingleton", "Status Message " + status);

                // Status "1" writes every returned profile field into AppPreferences and then
                // calls populateForm again, so the form shows the server's values instead of the
                // older cache.
                if (status.equalsIgnoreCase("1")) {
                    JSONObject details = data.optJSONObject("details");
                    String user_id = details.optString("user_id");
                    AppPreferences.putString(context, "user_id", user_id);
                    AppPreferences.putString(context, "user_name", details.optString("user_name"));
                    AppPreferences.putString(context, "first_name", details.optString("first_name"));
                    AppPreferences.putString(context, "profile_image", details.optString("profile_image"));
                    AppPreferences.putString(context, "dob", details.optString("dob"));
                    AppPreferences.putString(context, "last_name", details.optString("last_name"));
                    AppPreferences.putString(context, "email", details.optString("email"));
                    AppPreferences.putString(context, "gender", details.optString("gender"));
                    AppPreferences.putString(context, "state_id", details.optString("state_id"));
                    AppPreferences.putString(context, "state_name", details.optString("state_name"));
                    AppPreferences.putString(context, "country_id", details.optString("country_id"));

                    // The flag is stored as true only for "yes", ignoring case. Any other value,
                    // including a missing one, stores false.
                    boolean isNotificationOn = details.optString("notification_flag").equalsIgnoreCase("yes");
                    AppPreferences.putBoolean(context, "notification_flag", isNotificationOn);
                    AppPreferences.putString(context, "login_type", details.optString("login_type"));
                    // Any login_type other than "normal", compared without case, is recorded as a
                    // Facebook login.
                    AppPreferences.putBoolean(context, "isFacebookLogin", !details.optString("login_type").equalsIgnoreCase("normal"));
                    AppPreferences.putString(context, "fb_id", details.optString("fb_id"));
                    AppPreferences.putString(context, "verify_code", details.optString("verify_code"));
                    AppPreferences.putString(context, "status", details.optString("status"));
                    AppPreferences.putString(context, "admin_approve", details.optString("admin_approve"));
                    AppPreferences.putString(context, "forgot_password_code", details.optString("forgot_password_code"));
                    AppPreferences.putString(context, "facebook_login_count", details.optString("facebook_login_count"));
                    AppPreferences.putString(context, "mobile_auth_token", details.optString("mobile_auth_token"));
                    populateForm();

                } else {
                    // Status "4" while logged in clears the logged-in flag and shows the login
                    // popup with the server message. Any other failure shows the message in a
                    // short snackbar.
                    if (AppPreferences.getBoolean(context, "isUserLoggedIn") && status.equals("4")) {
                        AppPreferences.putBoolean(context, "isUserLoggedIn", false);
                        AppUtils.showLoginPopup(this, statusMsg);
                    } else {
                        Snackbar snackbar = Snackbar.make(rootLayout, statusMsg, Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }
                }

                // The states request runs after both success and failure statuses. It is skipped
                // only when parsing throws before this point.
                fetchStates();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Builds the chosen date and keeps its parts as the picker's next default. For example,
        // year 1990, month 0 and day 15 give 15 January 1990. dateOfBirth gets the formatIsoDate
        // form for posting, and the field shows the formatCalendarDate form.
        Calendar selectedCalendar = Calendar.getInstance();
        dobYear = year;
        dobMonth = monthOfYear;
        dobDay = dayOfMonth;
        selectedCalendar.set(Calendar.YEAR, year);
        selectedCalendar.set(Calendar.MONTH, monthOfYear);
        selectedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        Calendar nextDayCalendar = Calendar.getInstance();
        nextDayCalendar.setTime(selectedCalendar.getTime());
        nextDayCalendar.add(Calendar.DAY_OF_MONTH, 1);
        dateOfBirth = AppUtils.formatIsoDate(selectedCalendar);
        String displayDate = AppUtils.formatCalendarDate(selectedCalendar);
        Log.d("TAG_TALKHUB", displayDate);
        dobInput.setText(displayDate);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera or picker changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        try {
            switch (requestCode) {
                case 2:
                    // With no recorded output file, there is nothing to read back from the camera.
                    if (photoUri == null) {
                        return;
                    }

                    profileImagePath = AppUtils.getPathFromUri(this, photoUri);
                    File actualImage = new File(profileImagePath);
                    // Scales the photo to fit within 640 by 480 as a JPEG in the app image
                    // directory. The uncompressed original is then deleted, and profileImagePath
                    // moves to the compressed file.
                    File compressedImage = new Compressor.Builder(this)
                            .setMaxWidth(640.0F)
                            .setMaxHeight(480.0F)
                            .setQuality(100)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setDestinationDirectoryPath(AppUtils.getAppImageDirectory().getAbsolutePath())
                            .build()
                            .compressToFile(new File(profileImagePath));

                    actualImage.delete();
                    profileImagePath = compressedImage.getAbsolutePath();
                    Bitmap bitmapImage = BitmapFactory.decodeFile(profileImagePath);
                    profileImageView.setImageBitmap(bitmapImage);
                    // The new photo marks the form as changed, and the avatar text is cleared so
                    // the field no longer names an avatar.
                    formChanged = true;
                    avatarInput.setText("");
                    break;
                case 3:
                    String path;
                    Uri image = data.getData();

                    // From API 23 the path is resolved with AppUtils.getPathFromUri. Earlier
                    // versions query the MediaStore DATA column of the returned URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        path = AppUtils.getPathFromUri(context, image);
                    } else {
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(image, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        path = cursor.getString(columnIndex);
                        cursor.close();
                    }

                    // The chosen image is first copied into internal storage as profile_img.jpg.
                    // If the copy does not exist, the current photo is left as it was.
                    actualImage = AppUtils.copyFile(new File(path), new File(getFilesDir(), "profile_img.jpg"));

                    if (!actualImage.exists()) {
                        return;
                    }

                    profileImagePath = actualImage.getAbsolutePath();
                    File profileImage = new File(profileImagePath);
                    compressedImage = new Compressor.Builder(this)
                            .setMaxWidth(640.0F)
                            .setMaxHeight(480.0F)
                            .setQuality(100)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setDestinationDirectoryPath(AppUtils.getAppImageDirectory().getAbsolutePath())
                            .build()
                            .compressToFile(new File(profileImagePath));

                    // The internal copy is deleted once compressed, so only the compressed file
                    // remains as the upload.
                    profileImage.delete();
                    profileImagePath = compressedImage.getAbsolutePath();
                    bitmapImage = BitmapFactory.decodeFile(profileImagePath);
                    profileImageView.setImageBitmap(bitmapImage);
                    formChanged = true;
                    avatarInput.setText("");
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_change_photo:
                if (checkStoragePermissions(context)) {
                    showPhotoOptions();
                }
                break;
            case R.id.et_choose_avatar:
                showAvatarDialog();
                break;
            case R.id.et_gender:
                showGenderPicker();
                break;
            case R.id.et_dob:
                showDatePicker(dobYear, dobMonth, dobDay, R.style.DatePickerSpinner);
                break;
            case R.id.et_state:
                // A tap on the state field acts only while the state radio is checked. With no
                // states loaded, it starts the fetch, which also loads countries on success, and
                // the picker opens on a later tap.
                if (stateRadio.isChecked()) {
                    if (states.isEmpty()) {
                        fetchStates();
                    } else {
                        showStatePicker();
                    }
                }
                break;
            case R.id.et_country:
                // The country field follows the same rule as the state field and is gated by the
                // country radio.
                if (countryRadio.isChecked()) {
                    if (countries.isEmpty()) {
                        fetchCountries();
                    } else {
                        showCountryPicker();
                    }
                }
                break;
            case R.id.rb_state:
                // The two radios are set explicitly as an exclusive pair. Picking state clears the
                // country text and selection but keeps countryId, which is ignored because
                // useCountry will be false.
                stateRadio.setChecked(true);
                countryRadio.setChecked(false);
                countryInput.setText("");
                countryIndex = -1;
                break;
            case R.id.rb_country:
                countryRadio.setChecked(true);
                stateRadio.setChecked(false);
                stateInput.setText("");
                stateIndex = -1;
                break;
            case R.id.btn_update:
                onUpdateClicked();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Views must be bound before listeners and the watcher are attached. setupProgressDialog fills
            // the form from cache, listeners are registered before the profile request is sent so
            // the response reaches this activity, and the toolbar is found before it becomes the
            // action bar.
            setContentView(R.layout.activity_edit_profile);
            context = this;
            initDateOfBirth();
            bindViews();
            bindClickListeners();
            addFormWatcher();
            setupProgressDialog();
            registerApiListeners();
            setSupportActionBar(toolbar);
            fetchUserProfile();

            // Sets the picker default to today, then to the cached birthday when one exists, as
            // initDateOfBirth did earlier in this method.
            calendar = Calendar.getInstance();
            dobYear = calendar.get(Calendar.YEAR);
            dobMonth = calendar.get(Calendar.MONTH);
            dobDay = calendar.get(Calendar.DAY_OF_MONTH);

            if (AppPreferences.getString(context, "dob").trim().equalsIgnoreCase("")
                    || AppPreferences.getString(context, "dob").trim().equalsIgnoreCase("0000-00-00")) {
                return;
            }

            Calendar user_dob = AppUtils.parseCalendar(AppPreferences.getString(context, "dob"));
            dobYear = user_dob.get(Calendar.YEAR);
            dobMonth = user_dob.get(Calendar.MONTH);
            dobDay = user_dob.get(Calendar.DAY_OF_MONTH);
            dateOfBirth = AppPreferences.getString(context, "dob");
            Log.d("TALKHUB_logs", "str_dob = " + dateOfBirth);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Collects the final state of both permissions by name so that the check below does not
        // depend on their order in the arrays.
        Map<String, Integer> perms = new HashMap<>();
        switch (requestCode) {
            case 1:
                // permissions missing from the result count as granted
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);

                // Each reported result overwrites its default. For example, a result of [CAMERA]
                // with DENIED leaves storage at GRANTED but blocks the photo options.
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                // The photo options open only when both permissions end up granted. A denial does
                // nothing further.
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    showPhotoOptions();
                }

                break;
            default:
                // Request codes other than 1 are passed on to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Downloads the current profile image on a worker thread. Its effect is to point
     * profileImagePath at the local file. If the download throws, profileImagePath keeps its old
     * value.
     */
    private class DownloadProfileImageTask extends AsyncTask<Context, Void, File> {
        @Override
        protected File doInBackground(Context... params) {
            File profileImage = new File("");

            try {
                profileImagePath = AppUtils.downloadProfileImage(UrlBuilder.buildFileUrl(AppPreferences.getString(context, "profile_image").trim()));
                profileImage = new File(profileImagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return profileImage;
        }
    }

    /**
     * Posts the snapshot from validateForm as a form with a file part, off the main thread.
     * onPreExecute and onPostExecute run on the main thread around the request.
     */
    class UpdateProfileTask extends AsyncTask<Void, Void, Void> {
        private String responseBody;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                FormPostBuilder postBuilder = new FormPostBuilder(UrlBuilder.buildUrl("profile_update"), "UTF-8");
                postBuilder.add("last_name", lastName);
                postBuilder.add("gender", gender);
                // Only one region field is sent. For example, with useCountry true and countryId
                // "7", the post carries country=7 and no state field.
                postBuilder.add(useCountry ? "country" : "state", useCountry ? countryId : stateId);
                postBuilder.add("date_of_birth", dateOfBirth);
                postBuilder.add("email", email);
                // Attaches whichever file profileImagePath names at this moment: an avatar, a
                // photo, or the downloaded current image.
                postBuilder.addFile("profile_pic", profileImagePath);

                // The user id and token are added only while the user is marked as logged in,
                // matching fetchUserProfile.
                if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
                    postBuilder.add("user_id", AppPreferences.getString(context, "user_id"));
                    postBuilder.add("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
                }

                // If an exception is thrown, responseBody stays null, and onPostExecute reports
                // the failure.
                responseBody = postBuilder.build();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * When online it starts the task. When offline it shows the network snackbar, and the task
         * is never executed.
         */
        public void startUpdate() {
            if (AppUtils.isNetworkConnected(context)) {
                execute();
            } else {
                MessageDisplay.showSnackbar(rootLayout, getResources().getString(R.string.network_message), true);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog shown in onPreExecute is always dismissed first, whatever the outcome.
            progressDialog.dismiss();

            if (responseBody == null) {
                MessageDisplay.showSnackbar(rootLayout, getResources().getString(R.string.network_message), true);
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                JSONObject data = jsonObject.optJSONObject("data");
                String status = data.optString("status");
                String statusMsg = data.optString("msg");

                // Status "1" caches the same profile keys as the profile reply, then hands the
                // server message to showInfoPopupAndFinish.
                if (status.equals("1")) {
                    Log.e("VolleySingleton", "Status Message " + status);
                    JSONObject details = data.optJSONObject("details");
                    String user_id = details.optString("user_id");
                    AppPreferences.putString(context, "user_id", user_id);
                    AppPreferences.putString(context, "user_name", details.optString("user_name"));
                    AppPreferences.putString(context, "first_name", details.optString("first_name"));
                    AppPreferences.putString(context, "profile_image", details.optString("profile_image"));
                    AppPreferences.putString(context, "dob", details.optString("dob"));
                    AppPreferences.putString(context, "last_name", details.optString("last_name"));
                    AppPreferences.putString(context, "email", details.optString("email"));
                    AppPreferences.putString(context, "gender", details.optString("gender"));
                    AppPreferences.putString(context, "state_id", details.optString("state_id"));
                    AppPreferences.putString(context, "state_name", details.optString("state_name"));
                    AppPreferences.putString(context, "country_id", details.optString("country_id"));

                    boolean isNotificationOn = details.optString("notification_flag").equalsIgnoreCase("yes");
                    AppPreferences.putBoolean(context, "notification_flag", isNotificationOn);
                    AppPreferences.putString(context, "login_type", details.optString("login_type"));
                    AppPreferences.putBoolean(context, "isFacebookLogin", !details.optString("login_type").equalsIgnoreCase("normal"));
                    AppPreferences.putString(context, "fb_id", details.optString("fb_id"));
                    AppPreferences.putString(context, "verify_code", details.optString("verify_code"));
                    AppPreferences.putString(context, "status", details.optString("status"));
                    AppPreferences.putString(context, "admin_approve", details.optString("admin_approve"));
                    AppPreferences.putString(context, "forgot_password_code", details.optString("forgot_password_code"));
                    AppPreferences.putString(context, "facebook_login_count", details.optString("facebook_login_count"));
                    AppPreferences.putString(context, "mobile_auth_token", details.optString("mobile_auth_token"));
                    AppUtils.showInfoPopupAndFinish(EditProfileActivity.this, statusMsg);
                } else {
                    // Any other status shows the server message in a short snackbar and leaves the
                    // form open for another try.
                    Snackbar snackbar = Snackbar.make(rootLayout, statusMsg, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
