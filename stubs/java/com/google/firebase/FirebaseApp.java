/*
 * Stand-in for the Firebase SDK (firebase-common), which no registry serves: only what the app
 * calls. There is no Firebase project to reach; initializeApp() keeps one default app per process.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null)
            defaultApp = new FirebaseApp();
        return defaultApp;
    }
}
