/*
 * Serves as the launch screen. On Android N and later, onCreate turns off the StrictMode file-URI
 * exposure check through reflection. It then shows a title-less splash, logs signing-key hashes
 * and the Firebase token, initialises Firebase, and schedules the move onward.
 */
package com.TalraVio.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.Window;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends Activity {

    private Context mContext;

    /**
     * For each signing certificate of the package, takes a SHA digest of its bytes and logs it
     * Base64-encoded. A missing package or algorithm is caught silently, and nothing is logged.
     */
    public void printKeyHashes() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.TalraVio", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyhash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("jordan", "KeyHash : " + keyhash);
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Allow file:// URIs to be passed to other apps on Android N and later
            try {
                // If the method does not exist, getMethod throws, the exception is printed, and
                // the splash carries on.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        mContext = this;
        printKeyHashes();
        // Runs before the token is read on the next line.
        FirebaseApp.initializeApp(SplashActivity.this);
        Log.d("jordan", "RegID : " + FirebaseInstanceId.getInstance().getToken());
        // After 2000 ms, the introduction opens unless SHOW_INTRO has been set to false; the
        // default is true. The splash then closes so back cannot return to it. A splash closed
        // before then (back) opens nothing.
        new Handler().postDelayed(() -> {
            if (isFinishing()) {
                return;
            }
            Intent intent = null;
            if (AppPreferences.getBooleanWithDefault(mContext, "SHOW_INTRO", true)) {
                intent = new Intent(SplashActivity.this, IntroductionActivity.class);
            } else {
                intent = new Intent(SplashActivity.this, MainActivity.class);
            }
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }, 2000);
    }
}
