/*
 * Shows a message as a Toast (type 1) or a Snackbar (type 2), with short or long duration chosen
 * by isShort. A message that is blank after trimming, or any other type value, shows nothing. Any
 * exception, including one from a null msg, is caught and printed instead of thrown.
 */
package com.TalraVio.Utilities;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

public class MessageDisplay {

    public static void showMessage(Context context, View view, String msg, int type, boolean isShort){
        try {

            if (!msg.trim().equalsIgnoreCase("")) {
                if (type == 1) {
                    showToast(context, msg, isShort);
                } else if (type == 2) {
                    showSnackbar(view, msg, isShort);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    private static void showToast(Context context, String msg, boolean isShort){
        try {
            // Toast.makeText needs a Context, and the toast is meant for the main thread. Failures
            // land in the catch.
            Toast toast = isShort ? Toast.makeText(context,msg,Toast.LENGTH_SHORT) : Toast.makeText(context,msg, Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSnackbar(View view, String msg, boolean isShort){
        try {
            // Snackbar.make searches upward from the view for a parent to attach to, and an
            // exception there is caught.
            Snackbar snackbar = isShort ? Snackbar.make(view, msg, Snackbar.LENGTH_SHORT) : Snackbar.make(view,msg, Snackbar.LENGTH_LONG);
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
