/*
 * Shows a transparent layout and passes the intent's "FCM" string extra to
 * AppUtils.showDelayedFcmPopup, with this activity as host.
 */
package com.TalraVio.Activities;

import android.app.Activity;
import android.os.Bundle;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppUtils;

public class TransparentActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transparent);
		AppUtils.
				showDelayedFcmPopup(TransparentActivity.this,
						getIntent().getStringExtra(
								"FCM"));
	}
}
