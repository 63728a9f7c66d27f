/*
 * Stand-in for the Firebase SDK (firebase-messaging), which no registry serves: only what the app
 * calls. Push delivery is the host's part: it hands a RemoteMessage to onMessageReceived().
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
