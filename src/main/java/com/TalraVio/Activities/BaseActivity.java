/*
 * Keeps a static flag telling whether an activity built on this class is in the foreground, and,
 * while started, shows an info popup for each local broadcast carrying the notification action.
 * The flag is set to true in onCreate, onStart and onResume and to false in onPause. The receiver
 * is registered in onStart and unregistered in onStop, so popups appear only on a started
 * activity. broadcastManager is created in onCreate, which runs before onStart uses it.
 */
package com.TalraVio.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.TalraVio.Utilities.AppUtils;

public class BaseActivity extends AppCompatActivity {
    /**
     * The flag is static, so all subclasses share one value. When one activity replaces another,
     * the last lifecycle call to run decides it: the old one's onPause is followed by the new
     * one's onResume, which leaves it true.
     */
    public static boolean isVisible;
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The popup shows the broadcast's "message" extra on whichever activity is currently
            // started.
            String message = intent.getStringExtra("message");
            AppUtils.showInfoPopup(BaseActivity.this, message);
        }
    };
    private LocalBroadcastManager broadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isVisible = true;
        Log.d("FCM", " onCreate(), BaseActivity  is " + (isVisible ? "visible" : "invisible"));
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onPause() {
        isVisible = false;
        Log.d("FCM", " onPause(), BaseActivity  is " + (isVisible ? "visible" : "invisible"));
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        Log.d("FCM", " onResume(), BaseActivity  is " + (isVisible ? "visible" : "invisible"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        isVisible = true;
        Log.d("FCM", " onStart(), BaseActivity  is " + (isVisible ? "visible" : "invisible"));
        // Registered on each start, as onStop unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.TalraVio.broadcast.notification");
        broadcastManager.registerReceiver(notificationReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        broadcastManager.unregisterReceiver(notificationReceiver);
        super.onStop();
    }
}
