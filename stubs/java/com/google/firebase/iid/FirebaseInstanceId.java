/*
 * Stand-in for the Firebase SDK (firebase-iid), which no registry serves: only what the app calls.
 * Push registration is the host's part, so the token is a fixed local value.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final String LOCAL_TOKEN = "local-device-token";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return LOCAL_TOKEN;
    }
}
