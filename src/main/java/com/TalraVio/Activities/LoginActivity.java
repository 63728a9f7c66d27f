/*
 * Signs a user in either with an email and password or through Facebook, posts the credentials to
 * the login endpoint through the shared RequestManager, and acts on the status in the server's
 * reply. onCreate wires the views, registers this activity as the listener for the login and
 * email-verification actions, and installs the Facebook callback; onDestroy removes those two
 * listeners. A Facebook success runs a Graph profile request whose callback fills the profile
 * fields and then posts the same login call in its Facebook form. Replies arrive in onResponse,
 * which either stores the returned account details in AppPreferences and opens MainActivity, hands
 * an unregistered Facebook user to SignupActivity, or opens a six-box code dialog whose code is
 * posted to the verify endpoint.
 */
package com.TalraVio.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.Utilities.MessageDisplay;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.model.CompositeInfo;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the click handler for the five views set in setClickListeners and as the
 * ResponseListener for the two actions registered in registerApiListeners, so onClick dispatches
 * by view id and onResponse by ApiAction.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    /**
     * Set to this activity in onCreate before any helper runs, because setupLoginFields, the
     * dialogs and the preference writes all pass it along.
     */
    private Context context;
    private Toolbar toolbar;
    private Button fbSignInButton, signInButton;
    private RelativeLayout bottomLayout, rootLayout;
    private CallbackManager callbackManager;
    private ProgressDialog progressDialog;
    private EditText etEmail, etPassword;
    private TextView tvForgotPassword;
    /**
     * Built in fetchFacebookProfile and sent to SignupActivity when the login reply has status 2;
     * it stays null until a Graph reply with a body arrives.
     */
    private CompositeInfo facebookUser;
    private CheckBox rememberMeCheckBox;
    private ImageView ivBack;

    /**
     * Filled from the Graph reply; email and facebookId become the email and fb_id fields of the
     * Facebook login request.
     */
    private String email;
    private String firstName;
    private String lastName;
    private String facebookId;
    private String gender;
    private String profilePicUrl;
    /**
     * FCM token from initFirebase, sent as device_id; it can be null if no token exists yet, which
     * the sign-in click handler retries and replaces with an empty string.
     */
    private String deviceId = "";
    /**
     * verificationEmail is shown in the verify dialog and sent with the code; verificationCode
     * holds the six joined digits that verifyEmail posts.
     */
    private String verificationEmail = "", verificationCode = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: context must be set before setupLoginFields reads preferences, and
        // findViews must run before setupLoginFields and setClickListeners, which use the views
        // and the progress dialog. An exception anywhere in the chain is printed and the remaining
        // steps are skipped.
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_login);
            context = this;
            initFirebase();
            findViews();
            registerApiListeners();
            setupLoginFields();
            setClickListeners();
            setSupportActionBar(toolbar);
            setupFacebookLogin();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a server message in a full-width dialog with no title; closing it reopens the verify
     * dialog, so a failed verify leads back to code entry. Trace: verify reply with a status other
     * than 1, then showInfoDialog(msg), then Done, then dismiss, then onDismiss, then
     * showVerifyEmailDialog.
     */
    private void showInfoDialog(final Activity activity, String msg) {
        final Dialog infoDailog = new Dialog(activity);
        infoDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDailog.setContentView(R.layout.popup_info);

        final Button btnPrimary = (Button) infoDailog.findViewById(R.id.btn_done);
        TextView tvMessage = (TextView) infoDailog.findViewById(R.id.tv_msg);
        tvMessage.setText(msg);
        btnPrimary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                infoDailog.dismiss();
            }
        });

        // Runs however the dialog closes, whether by the Done button or by a back-press cancel, so
        // the verify dialog returns in each case.
        infoDailog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showVerifyEmailDialog();
            }
        });


        infoDailog.show();
        // Works on a copy of the window's current attributes after show(), so only the width and
        // height change and the rest of the dialog's layout is kept.
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();

        Window window = infoDailog.getWindow();
        p.copyFrom(window.getAttributes());

//       This makes the dialog take up the full width
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
    }

    /**
     * On API 23 and above, if storage or camera is missing, it requests just the missing ones with
     * request code 1 and returns false, so the caller skips Facebook login for this tap. Example:
     * storage granted, camera denied gives s = {CAMERA}. Below API 23, or with both granted, it
     * returns true.
     */
    private boolean checkPermissions(Context context) {
        List<String> listPermissionsNeeded = new ArrayList<>();
        //Applying Permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(Manifest.permission.CAMERA);
                }


                String[] s = listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]);

                Log.v("Marshmallow_permission", "Permission is revoked");

                ActivityCompat.requestPermissions(this, s, 1);
                return false;
            } else {

                Log.v("Marshmallow_permission", "Permission is granted");
                return true;
            }
        } else {
            Log.v("Marshmallow_permission", "Permission is granted");
            return true;
        }
    }


    /**
     * Stores the code for verifyEmail and returns true in every case, so the check in the Verify
     * button handler always passes.
     */
    private boolean setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
        return true;
    }


    /**
     * Type 2 builds the email and password payload from the fields after validation; any other
     * value (fetchFacebookProfile passes 1) builds the Facebook payload from the Graph fields.
     * Both post to "login" under USER_LOGIN_VALIDATE, and the reply comes back in onResponse or
     * onError.
     */
    private void loginUser(int type) {
        Map<String, String> hmLogin;
        if (type == 2) { //for Normal Sign In

            // A failed check shows its own snackbar and returns before the progress dialog opens,
            // so no spinner is left on screen.
            if (!validateInputs())
                return;

            // The progress dialog cannot be cancelled by the user; onResponse and onError dismiss
            // it first thing.
            progressDialog.show();

            hmLogin = new HashMap<>();
            hmLogin.put("device_id", deviceId);
            hmLogin.put("device_type", "android");
            hmLogin.put("email", etEmail.getText().toString());
            hmLogin.put("password", etPassword.getText().toString());
            hmLogin.put("login_type", "normal");

        } else {  //for FB Sign In

            progressDialog.show();
            hmLogin = new HashMap<>();
            hmLogin.put("device_id", deviceId);
            hmLogin.put("device_type", "android");
            hmLogin.put("email", email);
            // Kept for the verify dialog; a status 3 reply later replaces it with the email
            // returned by the server.
            verificationEmail = email;
            hmLogin.put("fb_id", facebookId);
            hmLogin.put("login_type", "facebook");


        }
        // The request is keyed by action, and the reply comes back to the listener registered for
        // USER_LOGIN_VALIDATE in registerApiListeners.
        RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.USER_LOGIN_VALIDATE, UrlBuilder.buildUrl("login"), hmLogin);
    }


    private void initFirebase() {
        FirebaseApp.initializeApp(this);
        // The token can be null at this point; the sign-in click handler asks again before a
        // normal login.
        deviceId = FirebaseInstanceId.getInstance().getToken();
        Log.d("FCM", "RegID : " + deviceId);
    }

    private void registerApiListeners() {
        // Pairs with the two unregister calls in onDestroy, which use the same actions and the
        // same listener instance.
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.USER_LOGIN_VALIDATE, this);
        RequestManager.getInstance(getApplicationContext()).registerListener(RequestManager.ApiAction.VERIFY_EMAIL, this);
    }

    @Override
    protected void onDestroy() {
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.USER_LOGIN_VALIDATE, this);
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.VERIFY_EMAIL, this);
        super.onDestroy();
    }

    private void setClickListeners() {
        fbSignInButton.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
    }

    private void setupLoginFields() {
        // The dialog is created in findViews, so this must run after it.
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        etPassword.setTransformationMethod(new PasswordTransformationMethod());

        // The box starts ticked only if a non-blank remembered name is stored. Example: a stored "
        // " trims to "", so the box stays unticked, yet the field is still filled with the raw
        // stored value on the next line.
        if (!(AppPreferences.getString(context, "remembered_user_name").trim().equalsIgnoreCase(""))) {
            rememberMeCheckBox.setChecked(true);
        }

        etEmail.setText(AppPreferences.getString(context, "remembered_user_name"));

    }

    private void findViews() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            fbSignInButton = (Button) findViewById(R.id.btn_signin_fb);
            signInButton = (Button) findViewById(R.id.btn_signin);
            bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
            rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
            // Created here with the views so that setupLoginFields and loginUser find it ready.
            progressDialog = new ProgressDialog(this);
            etEmail = (EditText) findViewById(R.id.et_email);
            etPassword = (EditText) findViewById(R.id.et_password);
            tvForgotPassword = (TextView) findViewById(R.id.tv_forgot_pswd);
            rememberMeCheckBox = (CheckBox) findViewById(R.id.cbRememberMe);
            ivBack = (ImageView) findViewById(R.id.iv_back);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A blank or whitespace-only value fails. The email is checked first, so at most one message
     * shows per tap, and the password is checked only when the email is present.
     */
    private boolean validateInputs() {
        if (etEmail.getText().toString().trim().length() == 0) {
            Snackbar.make(rootLayout, getResources().getString(R.string.validation_enter_username_or_email), Snackbar.LENGTH_SHORT).show();
            return false;
        }
        if (etPassword.getText().toString().trim().length() == 0) {
            Snackbar.make(rootLayout, getResources().getString(R.string.validation_enter_password), Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void setupFacebookLogin() {

        // Results reach this callback only through onActivityResult, which forwards them to this
        // callbackManager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                Log.e("TAG", "onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("TAG", "onError");
                // Shows the SDK's error text in the root layout; no login request is made.
                MessageDisplay.showMessage(context, rootLayout, error.getMessage(), 2, true);

            }

            @Override
            public void onSuccess(LoginResult loginResult) {

                // Continues to the profile fetch only when the SDK holds a current token, since
                // the Graph request is built from that token.
                if (AccessToken.getCurrentAccessToken() != null)
                    fetchFacebookProfile();
            }
        });
    }

    private void fetchFacebookProfile() {
        // The callback runs when the Graph reply arrives; if the reply carries no JSON body,
        // nothing further happens and no spinner has been shown.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), (jsonObject, response) -> {
            JSONObject object = response.getJSONObject();

            if (object != null) {
                try {
                    Log.e("Facebook ", "Response " + String.valueOf(response));
                    facebookUser = new CompositeInfo();

                    // optString returns "" for a missing key, so an absent email or gender comes
                    // through as an empty string rather than null.
                    gender = object.optString("gender");
                    facebookId = object.optString("id");
                    email = object.optString("email");
                    firstName = object.optString("first_name");
                    lastName = object.optString("last_name");

                    facebookUser.setFacebookId(facebookId);
                    facebookUser.setEmail(email);
                    facebookUser.setFirstName(firstName);
                    facebookUser.setLastName(lastName);

                    try {
                        if (gender != null && !gender.equalsIgnoreCase("")) {
                            // Upper-cases the first letter only, e.g. "female" becomes "Female";
                            // its own try lets a failure here skip just the gender.
                            String capitalizedGender = gender.substring(0, 1).toUpperCase() + gender.substring(1);
                            facebookUser.setGender(capitalizedGender);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (object.has("picture")) {
                            // The picture URL sits at picture.data.url; if any level is missing
                            // the exception is printed and login goes ahead without a picture.
                            profilePicUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");
                            Log.e("TAG", "Facebook Profile Pic==>" + profilePicUrl);
                            facebookUser.setPictureUrl(profilePicUrl);
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                    // Called inside the callback so the request uses the facebookId and email just
                    // read from this reply.
                    loginUser(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Bundle bundle = new Bundle();
        // Lists the profile fields to request; the callback reads id, first_name, last_name,
        // email, gender and picture from them.
        bundle.putString("fields", "id,first_name,last_name,name,link,email,picture,gender,locale");
        request.setParameters(bundle);
        request.executeAsync();
    }


    /**
     * Builds a six-box code dialog in which typing moves focus forward and clearing a box moves it
     * back. Verify joins the boxes and calls verifyEmail, and the close button just dismisses. The
     * dialog is not cancelable, so only these two buttons close it.
     */
    private void showVerifyEmailDialog() {

        final Dialog verifyDailog = new Dialog(context);
        verifyDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        verifyDailog.setContentView(R.layout.popup_verify);
        final EditText codeDigit1 = (EditText) verifyDailog.findViewById(R.id.et_code_digit_1);
        final EditText codeDigit2 = (EditText) verifyDailog.findViewById(R.id.et_code_digit_2);
        final EditText codeDigit3 = (EditText) verifyDailog.findViewById(R.id.et_code_digit_3);
        final EditText codeDigit4 = (EditText) verifyDailog.findViewById(R.id.et_code_digit_4);
        final EditText codeDigit5 = (EditText) verifyDailog.findViewById(R.id.et_code_digit_5);
        final EditText codeDigit6 = (EditText) verifyDailog.findViewById(R.id.et_code_digit_6);


        codeDigit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The first box only moves forward; there is no earlier box to fall back to when
                // it is cleared.
                if (codeDigit1.getText().toString().length() == 1) {
                    codeDigit2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        codeDigit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A single digit moves focus to box 3; any other length, such as clearing the box
                // with backspace, sends focus back to box 1 with the cursor at its end so the next
                // backspace deletes that digit.
                if (codeDigit2.getText().toString().length() == 1) {
                    codeDigit3.requestFocus();
                } else {
                    codeDigit1.requestFocus();
                    codeDigit1.setSelection(codeDigit1.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        codeDigit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (codeDigit3.getText().toString().length() == 1) {
                    codeDigit4.requestFocus();
                } else {
                    codeDigit2.requestFocus();
                    codeDigit2.setSelection(codeDigit2.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        codeDigit4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (codeDigit4.getText().toString().length() == 1) {
                    codeDigit5.requestFocus();
                } else {
                    codeDigit3.requestFocus();
                    codeDigit3.setSelection(codeDigit3.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        codeDigit5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (codeDigit5.getText().toString().length() == 1) {
                    codeDigit6.requestFocus();
                } else {
                    codeDigit4.requestFocus();
                    codeDigit4.setSelection(codeDigit4.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        codeDigit6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The last box only steps back when emptied; filling it keeps focus there so the
                // user can press Verify.
                if (codeDigit6.getText().toString().length() == 0) {
                    codeDigit5.requestFocus();
                    codeDigit5.setSelection(codeDigit5.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Every box puts the cursor after its content when focused, so a backspace removes the
        // digit already there instead of doing nothing at position 0.
        codeDigit1.setOnFocusChangeListener((view, focused) -> {
            if (focused) {
                codeDigit1.setSelection(codeDigit1.getText().length());
            }
        });
        codeDigit2.setOnFocusChangeListener((view, focused) -> {
            if (focused) {
                codeDigit2.setSelection(codeDigit2.getText().length());
            }
        });
        codeDigit3.setOnFocusChangeListener((view, focused) -> {
            if (focused) {
                codeDigit3.setSelection(codeDigit3.getText().length());
            }
        });
        codeDigit4.setOnFocusChangeListener((view, focused) -> {
            if (focused) {
                codeDigit4.setSelection(codeDigit4.getText().length());
            }
        });
        codeDigit5.setOnFocusChangeListener((view, focused) -> {
            if (focused) {
                codeDigit5.setSelection(codeDigit5.getText().length());
            }
        });
        codeDigit6.setOnFocusChangeListener((view, focused) -> {
            if (focused) {
                codeDigit6.setSelection(codeDigit6.getText().length());
            }
        });

        TextView tvMessage = (TextView) verifyDailog.findViewById(R.id.tv_msg);

        TextView tvEmail = (TextView) verifyDailog.findViewById(R.id.tv_email);

        final Button btnVerify = (Button) verifyDailog.findViewById(R.id.btn_verify);

        final ImageButton btnCross = (ImageButton) verifyDailog.findViewById(R.id.ib_cross);

        tvMessage.setText(getResources().getString(R.string.popup_label_verification));
        // Shows whichever email was last stored: the Facebook email from loginUser, or the one
        // from a status 3 reply.
        tvEmail.setText(verificationEmail);


        // Dismisses first, then joins the trimmed boxes; empty boxes add nothing, so
        // "1","2","","4","5","6" gives "12456". The keyboard is hidden before the request is sent.
        btnVerify.setOnClickListener(view -> {
            verifyDailog.dismiss();
            String codetxt1 = codeDigit1.getText().toString().trim();
            String codetxt2 = codeDigit2.getText().toString().trim();
            String codetxt3 = codeDigit3.getText().toString().trim();
            String codetxt4 = codeDigit4.getText().toString().trim();
            String codetxt5 = codeDigit5.getText().toString().trim();
            String codetxt6 = codeDigit6.getText().toString().trim();

            // This local shadows the field; setVerificationCode copies it into the field that
            // verifyEmail reads.
            String verificationCode = codetxt1 + codetxt2 + codetxt3 + codetxt4 + codetxt5 + codetxt6;
            if (setVerificationCode(verificationCode)) {
                AppUtils.hideKeyboard(this);
                verifyEmail();

            }
        });

        btnCross.setOnClickListener(view -> {
            verifyDailog.dismiss();
        });


        verifyDailog.setCancelable(false);

        verifyDailog.show();
        // Clearing these two flags lets the dialog's text boxes take focus and receive the soft
        // keyboard, and the soft input mode asks for the keyboard to be shown when the dialog
        // opens.
        verifyDailog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        verifyDailog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();

        Window window = verifyDailog.getWindow();
        p.copyFrom(window.getAttributes());

//       This makes the dialog take up the full width
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
    }

    /**
     * Sends the user_id and mobile_auth_token currently stored in preferences, together with the
     * email and code, under VERIFY_EMAIL. When offline it only shows a snackbar; the verify dialog
     * is already closed at that point.
     */
    private void verifyEmail() {
        if (AppUtils.isNetworkConnected(context)) {
            progressDialog.show();
            Map<String, String> hmVerify = new HashMap<>();
            hmVerify.put("user_id", AppPreferences.getString(context, "user_id"));
            hmVerify.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
            hmVerify.put("email", verificationEmail);
            hmVerify.put("verification_code", verificationCode);
            RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.VERIFY_EMAIL, UrlBuilder.buildUrl("verify_email"), hmVerify);
        } else {
            Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(RequestManager.ApiAction field, VolleyError apiError) {
        // Dismisses the spinner for either action; only login errors are logged, and neither
        // action shows the user a message.
        progressDialog.dismiss();
        if (field.equals(RequestManager.ApiAction.USER_LOGIN_VALIDATE)) {
            Log.e("VolleySingleton", "VolleyError USER_LOGIN_VALIDATE==> " + apiError.toString());

        }
    }

    @Override
    public void onResponse(RequestManager.ApiAction field, String response) {
        // Expects a body shaped as data holding status, msg and details. Status 1 stores the
        // account and opens MainActivity, 2 opens sign-up with the Facebook profile, 3 asks for
        // the email code, and anything else shows msg. A parse error is printed, and the spinner
        // is already gone.
        progressDialog.dismiss();
        if (field.equals(RequestManager.ApiAction.USER_LOGIN_VALIDATE)) {
            Log.e("VolleySingleton", "Response received");
            try {
                JSONObject responseObject = new JSONObject(response);
                JSONObject userObject = responseObject.optJSONObject("data");
                String status = userObject.optString("status");
                String msg = userObject.optString("msg");
                Log.e("VolleySingleton", "Status Message " + status);
                if (status.equalsIgnoreCase("1")) {
                    Snackbar.make(rootLayout, msg, Snackbar.LENGTH_SHORT).show();

                    JSONObject details = userObject.optJSONObject("details");

                    // These details overwrite whatever earlier session values are stored under the
                    // same keys.
                    AppPreferences.putString(context, "user_id", details.optString("user_id"));
                    AppPreferences.putString(context, "mobile_auth_token", details.optString("mobile_auth_token"));
                    // The key is prefixed with the user_id written just above, so the flag is per
                    // user: user "42" gets "42isUnreadNotification". Only "0" yields false; any
                    // other value, including a missing one read as "", yields true.
                    AppPreferences.putBoolean(context, AppPreferences.getString(context, "user_id") + "isUnreadNotification", !details.optString("unread_notification").equalsIgnoreCase("0"));
                    AppPreferences.putString(context, "user_name", details.optString("user_name"));
                    AppPreferences.putString(context, "first_name", details.optString("first_name"));
                    AppPreferences.putString(context, "profile_image", details.optString("profile_image"));

                    AppPreferences.putBoolean(context, "isUserLoggedIn", true);
                    AppPreferences.putBoolean(context, "isRememberMeEnabled", rememberMeCheckBox.isChecked());

                    AppPreferences.putString(context, "last_name", details.optString("last_name"));
                    AppPreferences.putString(context, "email", details.optString("email"));
                    AppPreferences.putString(context, "password", AppUtils.hashPassword(etPassword.getText().toString().trim()));
                    AppPreferences.putString(context, "gender", details.optString("gender"));
                    AppPreferences.putString(context, "dob", details.optString("dob"));
                    AppPreferences.putString(context, "state_id", details.optString("state_id"));
                    AppPreferences.putString(context, "country_id", details.optString("country_id"));
                    // True only when the server sends "yes" in any letter case.
                    AppPreferences.putBoolean(context, "notification_flag", details.optString("notification_flag").equalsIgnoreCase("yes"));
                    AppPreferences.putString(context, "login_type", details.optString("login_type"));
                    // Any login_type other than "normal", including a missing one, marks the
                    // session as a Facebook login.
                    AppPreferences.putBoolean(context, "isFacebookLogin", !(details.optString("login_type").equalsIgnoreCase("normal")));


                    AppPreferences.putString(context, "fb_id", details.optString("fb_id"));
                    AppPreferences.putString(context, "verify_code", details.optString("verify_code"));
                    AppPreferences.putString(context, "status", details.optString("status"));
                    AppPreferences.putString(context, "admin_approve", details.optString("admin_approve"));
                    AppPreferences.putString(context, "forgot_password_code", details.optString("forgot_password_code"));
                    AppPreferences.putString(context, "facebook_login_count", details.optString("facebook_login_count"));

                    // An unticked box stores empty strings, so on the next start setupLoginFields
                    // leaves the email blank and the box unticked.
                    AppPreferences.putString(context, "remembered_user_name", (rememberMeCheckBox.isChecked()) ? etEmail.getText().toString().trim() : "");
                    AppPreferences.putString(context, "remembered_password", (rememberMeCheckBox.isChecked()) ? etPassword.getText().toString().trim() : "");

                    Intent intent = new Intent(context, MainActivity.class);
                    // Clears the task so that pressing back in MainActivity does not return to
                    // this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (status.equalsIgnoreCase("2")) {
                    // Facebook user not registered yet: continue with sign up
                    Intent intent = new Intent(context, SignupActivity.class);
                    // This activity stays on the stack under SignupActivity; the transition
                    // animation is turned off.
                    intent.putExtra("KEY_IS_FROM_FB", true);
                    intent.putExtra("KEY_FB_DETAILS", facebookUser);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } else if (status.equalsIgnoreCase("3")) {
                    // Email not verified yet: ask for the verification code
                    verificationEmail = userObject.optJSONObject("details").optString("email");
                    // The email from details replaces verificationEmail first, so the dialog text
                    // and the later verify request use the address the server returned.
                    showVerifyEmailDialog();
                } else {
                    // The long snackbar shows the server's msg for any unlisted status, including
                    // an empty status read from a missing field.
                    Snackbar.make(rootLayout, msg, Snackbar.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (field.equals(RequestManager.ApiAction.VERIFY_EMAIL)) {
            // Success is handled like login status 1: the same preference keys are written and
            // MainActivity opens with a cleared task.
            Log.e("VolleySingleton", "Response received");
            try {
                JSONObject responseObject = new JSONObject(response);
                JSONObject userObject = responseObject.optJSONObject("data");
                String status = userObject.optString("status");
                String msg = userObject.optString("msg");
                Log.e("VolleySingleton", "Status Message " + status);
                if (status.equalsIgnoreCase("1")) {
                    Snackbar.make(rootLayout, msg, Snackbar.LENGTH_SHORT).show();
                    JSONObject details = userObject.optJSONObject("details");

                    AppPreferences.putString(context, "user_id", details.optString("user_id"));
                    AppPreferences.putString(context, "mobile_auth_token", details.optString("mobile_auth_token"));
                    AppPreferences.putBoolean(context, AppPreferences.getString(context, "user_id") + "isUnreadNotification", !details.optString("unread_notification").equalsIgnoreCase("0"));
                    AppPreferences.putString(context, "user_name", details.optString("user_name"));
                    AppPreferences.putString(context, "first_name", details.optString("first_name"));
                    AppPreferences.putString(context, "profile_image", details.optString("profile_image"));

                    AppPreferences.putBoolean(context, "isUserLoggedIn", true);
                    AppPreferences.putBoolean(context, "isRememberMeEnabled", rememberMeCheckBox.isChecked());

                    AppPreferences.putString(context, "last_name", details.optString("last_name"));
                    AppPreferences.putString(context, "email", details.optString("email"));
                    AppPreferences.putString(context, "password", AppUtils.hashPassword(etPassword.getText().toString().trim()));
                    AppPreferences.putString(context, "gender", details.optString("gender"));
                    AppPreferences.putString(context, "dob", details.optString("dob"));
                    AppPreferences.putString(context, "state_id", details.optString("state_id"));
                    AppPreferences.putString(context, "country_id", details.optString("country_id"));
                    AppPreferences.putBoolean(context, "notification_flag", details.optString("notification_flag").equalsIgnoreCase("yes"));
                    AppPreferences.putString(context, "login_type", details.optString("login_type"));
                    AppPreferences.putBoolean(context, "isFacebookLogin", !(details.optString("login_type").equalsIgnoreCase("normal")));


                    AppPreferences.putString(context, "fb_id", details.optString("fb_id"));
                    AppPreferences.putString(context, "verify_code", details.optString("verify_code"));
                    AppPreferences.putString(context, "status", details.optString("status"));
                    AppPreferences.putString(context, "admin_approve", details.optString("admin_approve"));
                    AppPreferences.putString(context, "forgot_password_code", details.optString("forgot_password_code"));
                    AppPreferences.putString(context, "facebook_login_count", details.optString("facebook_login_count"));

                    AppPreferences.putString(context, "remembered_user_name", (rememberMeCheckBox.isChecked()) ? etEmail.getText().toString().trim() : "");
                    AppPreferences.putString(context, "remembered_password", (rememberMeCheckBox.isChecked()) ? etPassword.getText().toString().trim() : "");

                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // Any status other than 1 shows msg in the info dialog, whose dismissal
                    // reopens the code dialog, giving the user a retry.
                    showInfoDialog(this, msg);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-cancelled results are passed to the Facebook callbackManager so the registered
        // callback fires; a cancelled result is not forwarded. The manager is created here too if
        // onCreate failed before setupFacebookLogin.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_CANCELED) {
            if (callbackManager == null) {
                callbackManager = CallbackManager.Factory.create();
            }
            callbackManager.onActivityResult(requestCode, resultCode, data);

        }
    }

    @Override
    public void onClick(View v) {

        // The connectivity check comes first for every handled view, so offline even back,
        // forgot-password and sign-up taps only show the network snackbar.
        if (!AppUtils.isNetworkConnected(this)) {
            Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
            return;
        }

        Intent intent;

        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.btn_signin:
                if (AppUtils.isNetworkConnected(context)) {
                    // Asks Firebase again if onCreate got no token, and falls back to an empty
                    // string so the request map never holds null.
                    if (deviceId == null || deviceId.equalsIgnoreCase("")) {
                        deviceId = FirebaseInstanceId.getInstance().getToken();
                        deviceId = (deviceId != null) ? deviceId : "";
                    }
                    Log.d("FCM", deviceId);
                    loginUser(2);
                } else {
                    Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
                }
                break;

            case R.id.tv_forgot_pswd:
                intent = new Intent(context, ForgotPasswordActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;

            case R.id.btn_signin_fb:
                // A false result means a permission prompt was shown instead, and login starts
                // only on a later tap once both permissions are granted.
                if (checkPermissions(context))
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));

                break;
            case R.id.layout_bottom:
                intent = new Intent(context, SignupActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;

        }
    }

}
