package com.TalraVio.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.Utilities.MessageDisplay;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Drives both steps of password recovery. It first sends the entered email to request a reset
 * code. It then shows a popup where the six code digits and a new password are entered and sent.
 * Responses for both requests arrive in onResponse, told apart by their ApiAction.
 */
public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    /**
     * A dialog shown while a forgot password or reset password request is processed.
     * It is set cancelable false & not dismissible until the response arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * Layout element of activity which holds all of its
     * child view together.
     */
    private RelativeLayout rootLayout;
    /**
     * Button to perform operations to request for password reset.
     */
    private Button forgotButton;
    /**
     * TextView to perform operations to Reset the password.
     */
    private TextView resetPasswordText;
    /**
     * Edit box for the user to input the email address
     * that is sent to server.
     */
    private EditText emailEditText;
    /**
     * toolbar of this activity.
     */
    private android.support.v7.widget.Toolbar toolbar;
    /**
     * Declare Back icon in toolbar this button used to perform operations on
     * Back icon.
     */
    private ImageView backButton;
    /**
     * Common context throughout class which provide contextual information
     * of current state of this application object.
     */
    private Context context;
    private Activity activity;

    /**
     * Digits of the last submitted code, kept so the reset popup can be refilled when it is
     * reopened after a failed reset. They are null until the first submit that passes validation,
     * so the boxes start empty.
     */
    private String codeDigit1, codeDigit2, codeDigit3, codeDigit4, codeDigit5, codeDigit6;
    /**
     * Email and lock state of the reset popup currently open. showErrorPopup reads them to reopen
     * the popup with the same values.
     */
    private String email = "";
    private boolean emailLocked = false;

    /**
     * Called when activity is created on first time. Inflates the xml
     * layout, instantiates view elements and binds user actions to them.
     *
     * @param savedInstanceState - Previous state of activity during restore,
     *                           this data is used to perform some operation based on its last instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The order below matters. findViews creates the progress dialog that
            // setupProgressDialog configures, and it looks up the toolbar and buttons used by the
            // later calls.
            setContentView(R.layout.activity_forgot_password);

            initContext();
            findViews();
            registerApiListeners();
            setupProgressDialog();
            setClickListeners();
            setSupportActionBar(toolbar);

            // This runs last, so an exception from the fixed span offsets is caught after every
            // other setup step has already run.
            setupResetPasswordLink();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the server message after a successful forgot password request and then
     * opens the reset popup with the entered email locked.
     */
    private void showSuccessPopup(Activity activity, String message) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_info);
        Button btn_done = (Button) dialog.findViewById(R.id.btn_done);
        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);
        tv_msg.setText(message);
        // Only the Done button closes this dialog, because it is not cancelable. So the reset
        // popup always follows, with the email entered on the main screen, trimmed and locked.
        btn_done.setOnClickListener(v -> {
            dialog.dismiss();

            showResetPopup(emailEditText.getText().toString().trim(), true);
        });
        dialog.setCancelable(false);
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * The network is checked here as well as in onClick, because this path starts from the reset
     * popup rather than the forgot button.
     */
    private void resetPassword(String email, String resetCode, String password) {
        if (AppUtils.isNetworkConnected(context)) {
            progressDialog.show();
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("email", email);
            paramsMap.put("reset_code", resetCode);
            paramsMap.put("password", password);
            RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.RESET_PASSWORD,
                    UrlBuilder.buildUrl("reset_password"), paramsMap);
        } else {
            Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the popup to enter the six digit reset code and the new password.
     * Entered code digits are restored from the last submit and focus moves
     * between the digit boxes while typing.
     */
    private void showResetPopup(String email, boolean lockEmail) {
        // Stored before any view is built, so a later error popup can reopen this popup with the
        // same email and lock state.
        this.email = email;
        this.emailLocked = lockEmail;

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_reset_password);

        EditText et_code1 = (EditText) dialog.findViewById(R.id.et_code_digit_1);
        EditText et_code2 = (EditText) dialog.findViewById(R.id.et_code_digit_2);
        EditText et_code3 = (EditText) dialog.findViewById(R.id.et_code_digit_3);
        EditText et_code4 = (EditText) dialog.findViewById(R.id.et_code_digit_4);
        EditText et_code5 = (EditText) dialog.findViewById(R.id.et_code_digit_5);
        EditText et_code6 = (EditText) dialog.findViewById(R.id.et_code_digit_6);

        EditText et_email = (EditText) dialog.findViewById(R.id.et_email);
        EditText et_new_pswd = (EditText) dialog.findViewById(R.id.et_new_pswd);
        EditText et_confirm_pswd = (EditText) dialog.findViewById(R.id.et_confirm_pswd);

        et_email.setText(email);
        // A locked email can't be edited, so the reset is sent for the address the code was
        // requested for.
        if (emailLocked) {
            et_email.setFocusable(false);
            et_email.setEnabled(false);
        }
        et_new_pswd.setTransformationMethod(new PasswordTransformationMethod());
        et_confirm_pswd.setTransformationMethod(new PasswordTransformationMethod());

        // The saved digits are restored before the watchers below are added, so refilling the
        // boxes does not trigger focus jumps between them.
        et_code1.setText(codeDigit1);
        et_code2.setText(codeDigit2);
        et_code3.setText(codeDigit3);
        et_code4.setText(codeDigit4);
        et_code5.setText(codeDigit5);
        et_code6.setText(codeDigit6);

        // Each watcher moves focus forward when its box holds one character. Boxes 2 to 6 move
        // focus back when they are emptied, and the cursor is placed at the end of the previous
        // box. Box 1 only moves forward, and a filled box 6 hands focus to the new password field.
        et_code1.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (et_code1.getText().toString().length() == 1)
                {
                    et_code2.requestFocus();
                }
            }
        });

        et_code2.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (et_code2.getText().toString().length() == 1)
                {
                    et_code3.requestFocus();
                } else {
                    et_code1.requestFocus();
                    et_code1.setSelection(et_code1.getText().length());
                }
            }
        });

        et_code3.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (et_code3.getText().toString().length() == 1)
                {
                    et_code4.requestFocus();
                } else {
                    et_code2.requestFocus();
                    et_code2.setSelection(et_code2.getText().length());
                }
            }
        });

        et_code4.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (et_code4.getText().toString().length() == 1)
                {
                    et_code5.requestFocus();
                } else {
                    et_code3.requestFocus();
                    et_code3.setSelection(et_code3.getText().length());

                }
            }
        });

        et_code5.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (et_code5.getText().toString().length() == 1)
                {
                    et_code6.requestFocus();
                } else {
                    et_code4.requestFocus();
                    et_code4.setSelection(et_code4.getText().length());

                }
            }
        });

        et_code6.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (et_code6.getText().toString().length() == 0)
                {
                    et_code5.requestFocus();
                    et_code5.setSelection(et_code5.getText().length());

                } else {
                    et_new_pswd.requestFocus();
                }
            }
        });

        // Keeps the cursor after any existing digit whenever a box gains focus, including focus
        // set by the watchers above.
        et_code1.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                et_code1.setSelection(et_code1.getText().length());
            }
        });

        et_code2.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                et_code2.setSelection(et_code2.getText().length());
            }
        });

        et_code3.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                et_code3.setSelection(et_code3.getText().length());
            }
        });

        et_code4.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                et_code4.setSelection(et_code4.getText().length());
            }
        });

        et_code5.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                et_code5.setSelection(et_code5.getText().length());
            }
        });

        et_code6.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                et_code6.setSelection(et_code6.getText().length());
            }
        });

        ImageView ib_cross = (ImageView) dialog.findViewById(R.id.ib_cross);
        Button btn_submit = (Button) dialog.findViewById(R.id.btn_submit);

        // Validation failure leaves this popup open. Only input that passes validation dismisses
        // it and sends the request.
        btn_submit.setOnClickListener(v -> onSubmitReset(et_email, et_code1, et_code2, et_code3, et_code4, et_code5, et_code6, et_new_pswd, et_confirm_pswd, dialog, v));
        // Closing with the cross keeps the stored digits and email, so nothing is sent and nothing
        // is reset.
        ib_cross.setOnClickListener(v -> {
            dialog.dismiss();
        });

        // Not cancelable, so back or an outside tap can't close the popup. Only the cross or a
        // valid submit does.
        dialog.setCancelable(false);
        dialog.show();

        // Clearing these flags lets the dialog's fields take the soft keyboard. The next call
        // keeps the keyboard shown while the popup is open.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // The attributes are copied and changed after show(), so the dialog spans the full screen
        // width and its height fits the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * The checks run in this order, and only the first failure's message is shown. All values
     * arrive trimmed. For example, a password " abc12 " becomes "abc12", which is 5 characters and
     * fails the minimum of 6.
     */
    private boolean validateResetInput(String email, String code, String password, String confirmPassword) {
        if (email.isEmpty()) {
            MessageDisplay.showMessage(context, rootLayout, getResources().getString(R.string.validation_enter_username_or_email), 1, true);
            return false;
        } else if (code.isEmpty()) {
            MessageDisplay.showMessage(context, rootLayout, getResources().getString(R.string.validation_enter_passcode), 1, true);
            return false;
        } else if (password.isEmpty()) {
            MessageDisplay.showMessage(context, rootLayout, context.getResources().getString(R.string.validation_enter_new_password), 1, true);
            return false;
        } else if (password.length() < 6) {
            MessageDisplay.showMessage(context, rootLayout, context.getResources().getString(R.string.validation_new_password_min_char_validation), 1, true);
            return false;
        } else if (confirmPassword.isEmpty()) {
            MessageDisplay.showMessage(context, rootLayout, context.getResources().getString(R.string.validation_enter_confirm_password), 1, true);
            return false;
        } else if (!password.equals(confirmPassword)) {
            MessageDisplay.showMessage(context, rootLayout, context.getResources().getString(R.string.validation_confirm_password_mismatch), 1, true);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the server message of a failed reset request; the reset popup is
     * shown again when this dialog is dismissed.
     */
    private void showErrorPopup(Activity activity, String message) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_info);
        Button btn_done = (Button) dialog.findViewById(R.id.btn_done);
        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);
        tv_msg.setText(message);
        btn_done.setOnClickListener(v -> {
            dialog.dismiss();
        });
        // Reopening happens on dismiss rather than in the Done handler, because this dialog is
        // cancelable. Back and outside taps reopen the reset popup too.
        dialog.setOnDismissListener(dialog1 -> showResetPopup(email, emailLocked));
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Common instance variables are configured to have reference of
     * contextual data.
     */
    private void initContext() {
        activity = this;
        context = this;
    }

    /**
     * Used to register for api listener for all events to be broadcast
     * after api success or failure has arrived.
     */
    private void registerApiListeners() {
        // This activity receives callbacks for both actions through the same onResponse and
        // onError methods.
        RequestManager.getInstance(getApplicationContext()).
                registerListener(RequestManager.ApiAction.FORGOT_PASSWORD, this);
        RequestManager.getInstance(getApplicationContext()).
                registerListener(RequestManager.ApiAction.RESET_PASSWORD, this);
    }

    @Override
    protected void onDestroy() {
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.FORGOT_PASSWORD, this);
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.RESET_PASSWORD, this);
        super.onDestroy();
    }

    /**
     * This Method is used to set clicklisteners for buttons which binds
     * action to its click.
     */
    private void setClickListeners() {
        forgotButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Setting up the dialog shown while a request is processed.
     */
    private void setupProgressDialog() {
        // Not cancelable, so the user can't interact with the screen until a response dismisses
        // it.
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
    }

    /**
     * Finds all the view elements in the layout xml file through its element id.
     * Also instantiate all necessary instances to corresponding layout elements.
     */
    private void findViews() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            forgotButton = (Button) findViewById(R.id.btn_forgot_pswd);
            resetPasswordText = (TextView) findViewById(R.id.tv_reset_pswd);
            rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
            progressDialog = new ProgressDialog(this);
            emailEditText = (EditText) findViewById(R.id.et_email);
            backButton = (ImageView) findViewById(R.id.iv_back);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method checks that the email field is not empty. If it is empty a message
     * is shown and "false" is returned, else "true".
     */
    private boolean validateEmail() {
        // Whitespace-only input counts as empty.
        if (emailEditText.getText().toString().trim().length() == 0) {
            Snackbar.make(rootLayout, getResources().getString(R.string.validation_enter_username_or_email), Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * This method is used to connect to server and request a password reset
     * for the entered email address.
     */
    private void requestPasswordReset() {
        if (validateEmail()) {
            progressDialog.show();
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("email", emailEditText.getText().toString().trim());
            RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.FORGOT_PASSWORD,
                    UrlBuilder.buildUrl("forgot_password"), paramsMap);
        }
    }

    /**
     * Makes part of the reset password text a clickable link that opens the reset popup.
     */
    private void setupResetPasswordLink() {
        SpannableString ss = new SpannableString(getResources().getString(R.string.action_reset_pswd));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                showResetPopup("", false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(context, android.R.color.black));
                ds.setUnderlineText(true);
            }
        };
        // The link covers characters 47 to 56 of the string resource, 10 characters in all. The
        // resource text must be at least 57 characters long, or setSpan throws.
        ss.setSpan(clickableSpan, 47, 57, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        resetPasswordText.setText(ss);
        // Without LinkMovementMethod, taps on the ClickableSpan are not delivered to onClick.
        resetPasswordText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Validates the reset popup input; on success remembers the entered code digits
     * and email and sends the reset password request.
     */
    final void onSubmitReset(EditText et_email, EditText et_code1, EditText et_code2, EditText et_code3, EditText et_code4, EditText et_code5, EditText et_code6, EditText et_new_pswd, EditText et_confirm_pswd, Dialog dialog, View v) {
        // The popup's email is used, so for an unlocked popup the user may reset a different
        // address than the main screen holds.
        AppUtils.hideKeyboard(activity);
        String email, code, password, confirmPassword;
        email = et_email.getText().toString().trim();
        code = et_code1.getText().toString().trim() + et_code2.getText().toString().trim() + et_code3.getText().toString().trim() + et_code4.getText().toString().trim() + et_code5.getText().toString().trim() + et_code6.getText().toString().trim();
        password = et_new_pswd.getText().toString().trim();
        confirmPassword = et_confirm_pswd.getText().toString().trim();
        if (validateResetInput(email, code, password, confirmPassword)) {
            dialog.dismiss();
            // The digits are saved untrimmed, exactly as typed, so the popup can be refilled with
            // the same content. The request itself sends the trimmed code.
            codeDigit1 = et_code1.getText().toString();
            codeDigit2 = et_code2.getText().toString();
            codeDigit3 = et_code3.getText().toString();
            codeDigit4 = et_code4.getText().toString();
            codeDigit5 = et_code5.getText().toString();
            codeDigit6 = et_code6.getText().toString();
            // Overwrites the stored email, so a retry after an error shows the address that was
            // just submitted.
            this.email = et_email.getText().toString().trim();
            resetPassword(et_email.getText().toString().trim(), et_code1.getText().toString().trim() + et_code2.getText().toString().trim() + et_code3.getText().toString().trim() + et_code4.getText().toString().trim() + et_code5.getText().toString().trim() + et_code6.getText().toString().trim(), et_new_pswd.getText().toString().trim());
        }
    }

    /**
     * This method is called when an api error is encountered. It dismisses the progress dialog
     * and, for the forgot password request, logs the error.
     *
     * @param apiAction Api action for which the error has arrived.
     * @param error     the error data.
     */
    @Override
    public void onError(RequestManager.ApiAction apiAction, VolleyError error) {
        progressDialog.dismiss();
        if (apiAction.equals(RequestManager.ApiAction.FORGOT_PASSWORD)) {
            Log.e("VolleySingleton", "VolleyError USER_LOGIN_VALIDATE==> " + error.toString());
        }
    }

    /**
     * Callback method to be invoked when an api response is received.
     *
     * @param apiAction api action is the api name for which which this response has
     *                  arrived.
     * @param response  valid response which is received for api success.
     */
    @Override
    public void onResponse(RequestManager.ApiAction apiAction, String response) {
        // The dismiss happens before the branch, so it applies to both actions even if parsing
        // then fails.
        progressDialog.dismiss();
        if (apiAction.equals(RequestManager.ApiAction.FORGOT_PASSWORD)) {
            Log.e("VolleySingleton", "Response " + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // optJSONObject returns null when "data" is missing or is not an object. The next
                // line then throws, and the catch only prints the stack trace.
                jsonObject = jsonObject.optJSONObject("data");
                String status = jsonObject.optString("status");
                String message = jsonObject.optString("msg");

                Log.e("VolleySingleton", "Status Message " + status);
                // optString gives "" for a missing status, which falls into the failure branch.
                // Surrounding whitespace is ignored here, unlike the reset branch below.
                if (status.trim().equalsIgnoreCase("1")) {
                    showSuccessPopup(this, message);
                } else {
                    MessageDisplay.showMessage(context, rootLayout, message, 2, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (apiAction.equals(RequestManager.ApiAction.RESET_PASSWORD)) {

            try {
                JSONObject responseObject = new JSONObject(response);
                responseObject = responseObject.optJSONObject("data");
                String responseStatus = responseObject.optString("status");
                String responseMsg = responseObject.optString("msg");
                // Only an exact "1" counts as success. On failure the error popup reopens the
                // reset popup with the stored email and digits.
                if (responseStatus.equals("1")) {
                    Log.e("VolleySingleton", "Status Message " + responseStatus);
                    AppUtils.showInfoPopupAndFinish(activity,responseMsg);
                } else {
                    showErrorPopup(this, responseMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method is invoked when user press on any action view like button or
     * widgets etc.
     *
     * @param v - view sending action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forgot_pswd:
                if (AppUtils.isNetworkConnected(context)) {
                    requestPasswordReset();
                } else {
                    Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_back:
                // Back just leaves the screen, and no pending request is cancelled.
                onBackPressed();
                break;
        }
    }
}
