/*
 * Lets the user edit the title and description of an existing upload and posts the changes to the
 * server's edit endpoint. The starting values and the media id come from the launching intent.
 * Text watchers keep the title and description fields and the character counters current as the
 * user types. A successful reply returns the edited values to the caller as the activity result
 * and closes the screen. Results come through RequestManager for the EDIT_UPLOAD action,
 * registered in onCreate and removed in onDestroy.
 */
package com.TalraVio.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalraVio.R;
import com.TalraVio.Utilities.MessageDisplay;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditUploadActivity extends BaseActivity implements
        View.OnClickListener, ResponseListener {

    private Context context;
    private Button updateButton;
    private EditText titleField, descriptionField;
    private RelativeLayout rootLayout;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private ImageView backButton;
    /**
     * title and description hold what gets submitted: at first the raw intent extras, then the
     * trimmed field text after each edit. mediaId comes only from the intent.
     */
    private String title, description, mediaId;
    private TextView titleCounter, descriptionCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_edit_upload);
            // Order matters: extras are read before populateFields uses title, views and the
            // dialog are bound before being configured, and watchers are added after
            // populateFields, so loading the initial text does not fire them.
            readIntentExtras();
            bindViews();
            registerListener();
            populateFields();
            setClickListeners();
            addTextWatchers();
            setSupportActionBar(toolbar);

        } catch (Exception e) {
            // A setup exception is only printed, and the steps after it are skipped.
            e.printStackTrace();
        }
    }

    private void addTextWatchers() {
        titleField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The stored title is trimmed, but the counter counts the untrimmed text: "  Cat "
                // gives title "Cat" and a counter of "6/60".
                title = titleField.getText().toString().trim();
                titleCounter.setText(titleField.getText().toString().length()
                        + "/60");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        descriptionField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Same rule as the title: the trimmed value is kept and the untrimmed length is
                // shown against 250.
                description = descriptionField.getText().toString().trim();
                descriptionCounter.setText(descriptionField.getText()
                        .toString().length()
                        + "/250");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Missing extras come back as null; setText(null) then shows an empty field, which validation
     * rejects until the user types.
     */
    private void readIntentExtras() {
        context = this;
        title = getIntent().getStringExtra("KEY_UPLOAD_TITLE");
        description = getIntent().getStringExtra(
                "KEY_UPLOAD_DESCRIPTION");
        mediaId = getIntent().getStringExtra("KEY_MEDIA_ID");
    }

    private void registerListener() {
        RequestManager.getInstance(getApplicationContext()).registerListener(
                RequestManager.ApiAction.EDIT_UPLOAD, this);
    }

    private void setClickListeners() {
        updateButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Also sets the dialog's message and makes it non-cancelable. The cursor goes to the end of
     * each loaded text, and the counters start from the loaded lengths.
     */
    private void populateFields() {
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        titleField.setText(title);
        descriptionField.setText(description);
        titleField.setSelection(titleField.getText().toString().length());
        descriptionField.setSelection(descriptionField.getText().toString()
                .length());
        titleCounter.setText(titleField.getText().toString().length() + "/60");
        descriptionCounter.setText(descriptionField.getText().toString()
                .length()
                + "/250");
    }

    private void bindViews() {

        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            updateButton = (Button) findViewById(R.id.btn_update);
            rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
            titleCounter = (TextView) findViewById(R.id.tv_title_limit_notifier);
            descriptionCounter = (TextView) findViewById(R.id.tv_description_limit_notifier);
            progressDialog = new ProgressDialog(this);
            titleField = (EditText) findViewById(R.id.et_title);
            descriptionField = (EditText) findViewById(R.id.et_description);
            backButton = (ImageView) findViewById(R.id.iv_back);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Title is checked before description, and only the first failure is shown. Whitespace-only
     * text counts as empty.
     */
    private boolean validateInputs() {

        if (titleField.getText().toString().trim().length() == 0) {
            Snackbar.make(rootLayout,
                    getResources().getString(R.string.validation_enter_title),
                    Snackbar.LENGTH_SHORT).show();
            return false;
        } else if (descriptionField.getText().toString().trim().length() == 0) {
            Snackbar.make(rootLayout,
                    getResources()
                            .getString(R.string.validation_enter_description),
                    Snackbar.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    private void submitEditForm() {
        if (validateInputs()) {
            // The dialog is shown before the parameters are built and stays up until a callback
            // for EDIT_UPLOAD dismisses it.
            progressDialog.show();
            Map<String, String> params = new HashMap<String, String>();
            try {
                params.put("media_id", mediaId);
                // The user id and auth token come from saved preferences, not from this screen.
                params.put("user_id",
                        AppPreferences.getString(context, "user_id"));
                params.put("mobile_auth_token",
                        AppPreferences
                                .getString(context, "mobile_auth_token"));
                // If the field was never edited, the title sent is the extra as received,
                // untrimmed. Encoding turns "My clip" into "My+clip" and then "My%20clip".
                params.put(
                        "title",
                        URLEncoder.encode(title, "UTF-8").replaceAll("\\+",
                                "%20"));
                params.put(
                        "description",
                        URLEncoder.encode(description, "UTF-8").replaceAll(
                                "\\+", "%20"));

                // The post is asynchronous; the outcome arrives through onResponse or onError.
                RequestManager.getInstance(getApplicationContext()).postRequest(
                        RequestManager.ApiAction.EDIT_UPLOAD,
                        UrlBuilder.buildUrl("edit_upload"), params);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(
            RequestManager.ApiAction apiAction, VolleyError error) {
        if (apiAction.equals(RequestManager.ApiAction.EDIT_UPLOAD)) {
            // The dialog is dismissed and the error logged only for this activity's action.
            progressDialog.dismiss();
            Log.e("VolleySingleton", "VolleyError==> " + error.toString());
        }
    }

    @Override
    public void onResponse(
            RequestManager.ApiAction apiAction, String response) {
        // The dialog is dismissed for any action, before the action is checked.
        progressDialog.dismiss();
        if (apiAction.equals(RequestManager.ApiAction.EDIT_UPLOAD)) {
            Log.e("VolleySingleton", "Response " + response);
            try {
                final JSONObject jsonObject = new JSONObject(response);
                // The reply is expected to hold a data object with status and msg; if data is
                // missing, the null access throws and the catch only prints it.
                final JSONObject dataObject = jsonObject.optJSONObject("data");
                String status = dataObject.optString("status");
                String message = dataObject.optString("msg");
                Log.e("VolleySingleton", "Status Message " + status);
                // On status "1", the caller receives RESULT_OK with the submitted title,
                // description and the server's msg, and this screen closes.
                if (status.trim().equalsIgnoreCase("1")) {
                    Intent intent = new Intent();
                    intent.putExtra("KEY_UPLOAD_TITLE", title);
                    intent.putExtra("KEY_UPLOAD_DESCRIPTION",
                            description);
                    intent.putExtra("KEY_SUCCESS_MSG", message);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (AppPreferences.getBoolean(context, "isUserLoggedIn") && status.equals("4")) {
                    AppPreferences.putBoolean(context, "isUserLoggedIn", false);
                    AppUtils.showLoginPopup(this, message);
                } else {
                    // Every other status shows the server's msg in place.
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
            case R.id.btn_update:
                // Connectivity is checked first; validation and the post run only when it
                // succeeds.
                if (AppUtils.isNetworkConnected(context)) {
                    submitEditForm();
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
        // Unregistering before super.onDestroy stops further callbacks reaching this activity.
        RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.EDIT_UPLOAD, this);
        super.onDestroy();
    }
}
