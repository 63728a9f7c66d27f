/*
 * Shows a contact form that validates name, email and subject, then posts the form to the server's
 * contact endpoint and reacts to the status in the reply. It also offers a link that opens a mail
 * chooser with a fixed recipient. Setup in onCreate binds the views before configuring them, and
 * registers this activity with RequestManager for CONTACT_US results. Submission runs from onClick
 * through validation to an asynchronous post whose outcome returns via onResponse or onError.
 * onDestroy removes the registration.
 */
package com.TalraVio.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.MessageDisplay;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.VolleyError;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ContactUsActivity extends BaseActivity implements
        View.OnClickListener, ResponseListener {

    private Context context;
    private Button submitButton;
    private EditText emailField, nameField, subjectField, messageField;
    private RelativeLayout rootLayout;
    /**
     * Created in bindViews and shown while a post is in flight; either callback dismisses it.
     */
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private ImageView backButton;
    private TextView violationEmailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_contact_us);
            initContext();
            bindViews();
            registerListener();
            // Must follow bindViews, which creates the dialog; run earlier, it would throw and the
            // outer catch would skip the remaining setup steps.
            setupProgressDialog();
            setClickListeners();
            setSupportActionBar(toolbar);
        } catch (Exception e) {
            // Any setup exception is only printed, so the activity stays open with whatever was
            // bound before the failure.
            e.printStackTrace();
        }
    }

    private void initContext() {
        context = this;
    }

    /**
     * Registration makes RequestManager deliver CONTACT_US results to onResponse and onError;
     * onDestroy undoes it with the same action.
     */
    private void registerListener() {
        RequestManager.getInstance(getApplicationContext())
                .registerListener(RequestManager.ApiAction.CONTACT_US, this);
    }

    private void setClickListeners() {
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void setupProgressDialog() {

        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
    }

    private void bindViews() {

        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            submitButton = (Button) findViewById(R.id.btn_submit);
            rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
            progressDialog = new ProgressDialog(this);
            emailField = (EditText) findViewById(R.id.et_email);
            nameField = (EditText) findViewById(R.id.et_name);
            subjectField = (EditText) findViewById(R.id.et_subject);
            messageField = (EditText) findViewById(R.id.et_write_msg);
            backButton = (ImageView) findViewById(R.id.iv_back);
            violationEmailView = (TextView) findViewById(R.id.tv_violation_email);

            // The link works apart from the form: it sends a mail intent with one fixed recipient
            // and an empty subject and body, and it needs no validation or network check.
            violationEmailView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("plain/text");
                        intent.putExtra(Intent.EXTRA_EMAIL,
                                new String[] { "abuse@contact.example" });
                        intent.putExtra(Intent.EXTRA_SUBJECT, "");
                        intent.putExtra(Intent.EXTRA_TEXT, "");
                        startActivity(Intent.createChooser(intent, ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in a fixed order (name, email present, email format, subject) and stop at the
     * first failure, so only one message shows at a time. Whitespace-only input counts as empty,
     * and the message body is never checked, so it may be blank.
     */
    private boolean validateInputs() {

        if (nameField.getText().toString().trim().length() == 0) {
            Snackbar.make(rootLayout,
                    getResources().getString(R.string.validation_enter_name),
                    Snackbar.LENGTH_SHORT).show();
            return false;
        } else if (emailField.getText().toString().trim().length() == 0) {
            Snackbar.make(rootLayout,
                    getResources().getString(R.string.validation_enter_email),
                    Snackbar.LENGTH_SHORT).show();
            return false;
        } else if (!AppUtils.isValidEmail(emailField.getText().toString()
                .trim())) {
            // Only the format failure uses MessageDisplay and moves focus to the email field; the
            // other failures show a plain Snackbar.
            MessageDisplay.showMessage(
                    context,
                    rootLayout,
                    getResources().getString(
                            R.string.validation_enter_valid_email),
                    2, false);
            emailField.requestFocus();
            return false;
        } else if (subjectField.getText().toString().trim().length() == 0) {
            Snackbar.make(
                    rootLayout,
                    getResources().getString(R.string.validation_enter_subject),
                    Snackbar.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    private void submitContactForm() {
        try {
            if (validateInputs()) {
                // The dialog is non-cancelable and stays up until a response or error arrives for
                // this action.
                progressDialog.show();
                Map<String, String> params = new HashMap<>();
                // Only the message is trimmed; name and email are sent exactly as typed.
                String message = messageField.getText().toString().trim();

                params.put("name", nameField.getText().toString());
                params.put("email", emailField.getText().toString());
                // Subject and message are URL-encoded, and encoded spaces are turned from + into
                // %20, so "Hi there" becomes "Hi+there" and then "Hi%20there". Name and email are
                // not encoded.
                params.put(
                        "subject",
                        URLEncoder.encode(subjectField.getText().toString(),
                                "UTF-8").replaceAll("\\+", "%20"));
                params.put("message",
                        URLEncoder.encode(message, "UTF-8").replaceAll("\\+",
                                "%20"));
                // The post is asynchronous; the method returns at once and the result arrives
                // through the registered listener.
                RequestManager.getInstance(getApplicationContext()).postRequest(
                        RequestManager.ApiAction.CONTACT_US,
                        UrlBuilder.buildUrl("contact_us"), params);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(
            RequestManager.ApiAction apiAction, VolleyError error) {
        // The dialog is dismissed only for this activity's action, and the error is only logged.
        if (apiAction.equals(RequestManager.ApiAction.CONTACT_US)) {
            progressDialog.dismiss();
            Log.e("VolleySingleton", "VolleyError==> " + error.toString());
        }
    }

    @Override
    public void onResponse(
            RequestManager.ApiAction apiAction, String response) {
        // The dialog is dismissed for any action, before the action is checked.
        progressDialog.dismiss();
        if (apiAction.equals(RequestManager.ApiAction.CONTACT_US)) {
            Log.e("VolleySingleton", "Response " + response);
            try {
                final JSONObject jsonObject = new JSONObject(response);
                // The reply is expected to look like {"data":{"status":...,"msg":...}}; if there
                // is no data object, dataObject is null, the next call throws, and the catch only
                // prints it.
                final JSONObject dataObject = jsonObject.optJSONObject("data");
                String status = dataObject.optString("status");
                String message = dataObject.optString("msg");
                Log.e("VolleySingleton", "Status Message " + status);
                // Status "1" is compared after trimming and ignoring case; on success all four
                // fields are cleared and the server's msg appears in a popup.
                if (status.trim().equalsIgnoreCase("1")) {
                    messageField.setText("");
                    subjectField.setText("");
                    nameField.setText("");
                    emailField.setText("");
                    AppUtils.showInfoPopup(this, message);
                } else if (AppPreferences.getBoolean(context, "isUserLoggedIn") && status.equals("4")) {
                    AppPreferences.putBoolean(context, "isUserLoggedIn", false);
                    Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT)
                            .show();
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    // Passing zero for both animations makes the switch to MainActivity appear
                    // without a transition.
                    overridePendingTransition(0, 0);
                } else {
                    // Every other status, including "4" when not logged in, shows the server's
                    // msg.
                    MessageDisplay.showMessage(context, rootLayout, message,
                            2, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.btn_submit:
                // Connectivity is checked before validation, so offline users see the network
                // message even when the form is incomplete.
                if (AppUtils.isNetworkConnected(context)) {
                    submitContactForm();
                } else {
                    Snackbar.make(
                            rootLayout,
                            getResources()
                                    .getString(R.string.network_message),
                            Snackbar.LENGTH_SHORT).show();
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops RequestManager from calling back into this
        // finished activity.
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.CONTACT_US, this);
        super.onDestroy();
    }
}
