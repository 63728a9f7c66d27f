/*
 * Lets a logged-in user change their password. A button click checks the network, validates the
 * three fields in order and then posts change_password with both passwords, the user id and the
 * token. A response with status "1" stores the hash of the new password, clears the fields and
 * shows a popup that finishes the screen. Status "4" for a logged-in user logs them out and shows
 * the login popup, and any other status shows the server message. Responses arrive through the
 * CHANGE_PASSWORD registration made in onCreate and removed in onDestroy.
 */
package com.TalraVio.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.Utilities.AppUtils;
import com.TalraVio.Utilities.MessageDisplay;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
	private Toolbar toolbar;
	private EditText currentPasswordField, newPasswordField, confirmPasswordField;
	private Button changePasswordButton;
	private RelativeLayout rootLayout;
	private Context context;
	private ProgressDialog progressDialog;
	private ImageView backButton;

	private void initContext() {
		this.context = this;
	}

	private void registerListener() {
		RequestManager.getInstance(this.getApplicationContext()).registerListener(RequestManager.ApiAction.CHANGE_PASSWORD, this);
	}

	@Override
	protected void onDestroy() {
		RequestManager.getInstance(getApplicationContext()).unregisterListener(RequestManager.ApiAction.CHANGE_PASSWORD, this);
		super.onDestroy();
	}

	private void setClickListeners() {
		changePasswordButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	private void setupPasswordFields() {
		progressDialog.setMessage("Loading.....");
		progressDialog.setCancelable(false);

		currentPasswordField.setTransformationMethod(new PasswordTransformationMethod());
		newPasswordField.setTransformationMethod(new PasswordTransformationMethod());
		confirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());
	}

	private void findViews() {
		try {
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			changePasswordButton = (Button) findViewById(R.id.btn_change_pswd);
			rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
			progressDialog = new ProgressDialog(this);
			currentPasswordField = (EditText) findViewById(R.id.et_pswd);
			newPasswordField = (EditText) findViewById(R.id.et_new_pswd);
			confirmPasswordField = (EditText) findViewById(R.id.et_confirm_pswd);
			backButton = (ImageView) findViewById(R.id.iv_back);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in a fixed order, and the first failure shows its message, focuses the offending
	 * field and returns false. The current password is checked locally against the stored hash, so
	 * a wrong one never reaches the server. Example: a new password of "abc12 " trims to 5
	 * characters and is rejected by the minimum of 6.
	 */
	private boolean validateInputs() {
        String currentPassword = this.currentPasswordField.getText().toString().trim();
        String newPassword = newPasswordField.getText().toString().trim();
        String confirmPassword = confirmPasswordField.getText().toString().trim();

        EditText focus;

        if (currentPassword.isEmpty()) {
            MessageDisplay.showMessage(context, rootLayout, context.getResources().getString(R.string.validation_enter_current_password), 2, false);
            focus = this.currentPasswordField;
        } else if (!AppUtils.hashPassword(currentPassword).equals(AppPreferences.getString(this, "password"))) {
            MessageDisplay.showMessage(context, rootLayout, context.getResources().getString(R.string.validation_current_password_incorrect), 2, false);
            focus = this.currentPasswordField;
        } else if (newPassword.isEmpty()) {
            MessageDisplay.showMessage(context, rootLayout, context.getResources().getString(R.string.validation_enter_new_password), 2, false);
            focus = this.newPasswordField;
        } else if (newPassword.length() < 6) {
            MessageDisplay.showMessage(context, rootLayout, context.getResources().getString(R.string.validation_new_password_min_char_validation), 2, false);
            focus = this.newPasswordField;
        } else if (confirmPassword.isEmpty()) {
            MessageDisplay.showMessage(context, rootLayout, context.getResources().getString(R.string.validation_enter_confirm_password), 2, false);
            focus = this.confirmPasswordField;
        } else if (!confirmPassword.equals(newPassword)) {
            MessageDisplay.showMessage(context, rootLayout, context.getResources().getString(R.string.validation_confirm_password_mismatch), 2, false);
            focus = this.confirmPasswordField;
        } else {
            return true;
        }

		focus.requestFocus();

        return false;
	}

	private void submitPasswordChange() {
		if (validateInputs()) {
			// The dialog is shown only after validation passes, and onResponse or onError
			// dismisses it.
			progressDialog.show();

			Map<String, String> params = new HashMap<>();
			// Values are sent as typed, without trimming, while validation and the stored hash use
			// trimmed text.
			params.put("new_pass", newPasswordField.getText().toString());
			params.put("current_pass", currentPasswordField.getText().toString());
			params.put("user_id", AppPreferences.getString(context, "user_id"));
			params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));

			RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.CHANGE_PASSWORD, UrlBuilder.buildUrl("change_password"), params);
		}
	}

	@Override
	public void onError(RequestManager.ApiAction api, VolleyError error) {
		// On a network error the dialog is closed and the error is only logged, with no message
		// shown to the user.
		progressDialog.dismiss();
		Log.e("VolleySingleton", "VolleyError USER_LOGIN_VALIDATE==> " + error.toString());
	}

	@Override
	public void onResponse(RequestManager.ApiAction api, String response) {
		// The dialog is dismissed for every action before the action is checked.
		progressDialog.dismiss();
		if (api.equals(RequestManager.ApiAction.CHANGE_PASSWORD)) {

			Log.e("VolleySingleton", "Response " + response);

			try {
				JSONObject jsonObj = new JSONObject(response);
				// If the response has no "data" object, the access below throws, the exception is
				// caught and logged, and nothing is shown.
				JSONObject data = jsonObj.optJSONObject("data");

				String status = data.optString("status");
				String message = data.optString("msg");

				Log.e("VolleySingleton", "Status Message " + status);

				if (status.trim().equalsIgnoreCase("1")) {
					// The stored hash is updated so that the next local check in validateInputs
					// accepts the new password.
					AppPreferences.putString(context, "password", AppUtils.hashPassword(newPasswordField.getText().toString().trim()));
					currentPasswordField.setText("");
					newPasswordField.setText("");
					confirmPasswordField.setText("");
					AppUtils.showInfoPopupAndFinish(this, message);
				}
				else {
					// Status "4" counts as a logout only while the user is logged in. Otherwise it
					// falls through to a plain message.
					if (AppPreferences.getBoolean(context, "isUserLoggedIn") && status.equals("4")) {
						AppPreferences.putBoolean(context, "isUserLoggedIn", false);
						AppUtils.showLoginPopup(this, message);
					}
					else {
						MessageDisplay.showMessage(context, rootLayout, message, 2, false);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.btn_change_pswd:
				// Without a network connection, only a short snackbar is shown and no request is
				// sent.
				if (AppUtils.isNetworkConnected(context)) {
					submitPasswordChange();
				} else {
					Snackbar.make(rootLayout, getResources().getString(R.string.network_message), Snackbar.LENGTH_SHORT).show();
				}

				break;

			case R.id.iv_back:

				onBackPressed();
				break;


			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_change_password);

			initContext();
			// findViews must run before setupPasswordFields and setClickListeners, because both
			// use the views and the dialog it creates.
			findViews();
			registerListener();
			setupPasswordFields();
			setClickListeners();

			setSupportActionBar(toolbar);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
