/*
 * Static helpers over one private SharedPreferences file named by App.TAG. Plain keys hold
 * booleans and strings. The recent-notification list is stored as Gson JSON under a key prefixed
 * with the stored user_id, so each user keeps a separate list. Every write uses commit, which
 * blocks the caller until the change is written.
 */
package com.TalraVio.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class AppPreferences {

    /**
     * Returns null when nothing is stored for the current user, because the default passed to
     * getString is null and Gson returns null for null input. Callers must check for null before
     * using the list.
     */
    public static ArrayList<String> getStatusBarNotifications(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(App.TAG, Context.MODE_PRIVATE);

        Gson gson = new Gson();
        return gson.fromJson(sharedPreferences.getString(AppPreferences.getString(context, "user_id") + "status_bar_notifications", null), new TypeToken<ArrayList<String>>() {
        }.getType());
    }


    public static void putString(Context context, String key, String valueToPut) {

        SharedPreferences.Editor editor = context.getSharedPreferences(App.TAG, Context.MODE_PRIVATE).edit();

        editor.putString(key, valueToPut);
        // commit writes synchronously. Its success result is discarded.
        editor.commit();
    }

    public static void setStatusBarNotifications(Context context, ArrayList<String> statusBarNotifications) {

        SharedPreferences.Editor editor = context.getSharedPreferences(App.TAG, Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        // The key must be built the same way as in getStatusBarNotifications, or the list written
        // here is never read back.
        editor.putString(AppPreferences.getString(context, "user_id") + "status_bar_notifications", gson.toJson(statusBarNotifications));
        editor.commit();

    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(App.TAG, Context.MODE_PRIVATE);
        // A missing key reads as false.
        return sharedPreferences.getBoolean(key, false);
    }

    public static boolean getBooleanWithDefault(Context context, String key, boolean defaultBoolean) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(App.TAG, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultBoolean);
    }

    public static String getString(Context context, String key) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(App.TAG, Context.MODE_PRIVATE);
        // A missing key reads as an empty string, not null.
        return sharedPreferences.getString(key, "");
    }

    public static void putBoolean(Context context, String key, boolean valueToPut) {
        SharedPreferences.Editor editor = context.getSharedPreferences(App.TAG, Context.MODE_PRIVATE).edit();

        editor.putBoolean(key, valueToPut);
        editor.commit();
    }

}
