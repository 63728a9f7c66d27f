/*
 * Static helpers that keep no state between calls; only the constants are shared. The popup
 * helpers build on each other: showPopup makes a full-width dialog with no title, showMessagePopup
 * fills the info layout and gives Done a dismiss listener, and the public variants replace or
 * extend what Done does. Date helpers read server text with Locale.US patterns and format for
 * display in the device locale. File helpers turn Uris into paths and write into a folder on
 * external storage, and the download and PNG helpers both write into the image directory, the
 * downloads through the shared stream copy.
 */
package com.TalraVio.Utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalraVio.Activities.LoginActivity;
import com.TalraVio.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: connectivity, keyboard, popups, dates, files and images.
 * Dates from the server are "yyyy-MM-dd" (date of birth, approved date) or "yyyy-MM-dd HH:mm:ss".
 */
public class AppUtils {

    private static final String TAG = "AppUtils";
    /**
     * Shared by the parse and format helpers, and always paired with Locale.US so the digits stay
     * ASCII whatever the device language is.
     */
    private static final String ISO_DATE = "yyyy-MM-dd";
    /**
     * Used only for display and formatted in the default locale, so the month abbreviation follows
     * the device language.
     */
    private static final String DISPLAY_DATE = "MMM dd, yyyy";
    /**
     * The %s placeholder takes the profile id passed to downloadFacebookProfilePicture.
     */
    private static final String FACEBOOK_PICTURE_URL = "https://graph.facebook.com/%s/picture?type=large";
    /**
     * The wait before showDelayedFcmPopup opens its popup.
     */
    private static final long FCM_POPUP_DELAY_MS = 1000;

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a device with no active network both count as offline,
        // so callers get false rather than an exception.
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    // ------------------------------------------------------------------ popups

    /**
     * Shows a title-less popup with the given layout, stretched to full width.
     */
    private static Dialog showPopup(Context context, int layoutRes) {
        final Dialog dialog = new Dialog(context);
        // requestWindowFeature has to come before setContentView, because a window feature cannot
        // be requested once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutRes);
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // copyFrom keeps every other window attribute, so only the width and height below are
        // overridden.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        return dialog;
    }

    /**
     * popup_info with msg; Done dismisses it.
     */
    private static Dialog showMessagePopup(Context context, String msg) {
        final Dialog dialog = showPopup(context, R.layout.popup_info);
        ((TextView) dialog.findViewById(R.id.tv_msg)).setText(msg);
        // Callers that need more than dismissal set their own listener on btn_done, which replaces
        // this one, as showLoginPopup does.
        dialog.findViewById(R.id.btn_done).setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }

    /**
     * "Please log in" popup for a logged-out user; the done button and the cross only dismiss it.
     */
    public static void showSimpleLoginPopup(Context context) {
        final Dialog dialog = showPopup(context, R.layout.popup_login);
        dialog.findViewById(R.id.btn_done).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.cross).setOnClickListener(v -> dialog.dismiss());
    }

    public static void showLoginPrompt(Context context) {
        showSimpleLoginPopup(context);
    }

    /**
     * Shown after the server rejected the session (status "4"): the server message, and Done
     * opens the login screen.
     */
    public static void showLoginPopup(final Activity activity, String msg) {
        final Dialog dialog = showMessagePopup(activity, msg);
        // Replaces the listener set by showMessagePopup, so Done both dismisses the popup and
        // opens the login screen, while back only dismisses it.
        dialog.findViewById(R.id.btn_done).setOnClickListener(v -> {
            dialog.dismiss();
            activity.startActivity(new Intent(activity, LoginActivity.class));
        });
    }

    public static void showInfoPopup(Activity activity, String msg) {
        showMessagePopup(activity, msg);
    }

    /**
     * Like showInfoPopup; the activity finishes once the popup is dismissed.
     */
    public static void showInfoPopupAndFinish(final Activity activity, String msg) {
        // The result is set before the popup appears, so the caller's onActivityResult sees
        // RESULT_OK once finish runs.
        activity.setResult(Activity.RESULT_OK);
        // The dismiss listener fires however the popup closes, by Done or by back, so the activity
        // finishes in either case.
        showMessagePopup(activity, msg).setOnDismissListener(dialog -> activity.finish());
    }

    public static void showMaintenancePopup(Context context) {
        final Dialog dialog = showPopup(context, R.layout.popup_under_maintenance);
        dialog.findViewById(R.id.btn_done).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.cross).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Shows a pushed message over the (transparent) activity a moment after it starts, and
     * finishes the activity when the popup is dismissed.
     */
    public static void showDelayedFcmPopup(final Activity activity, final String msg) {
        // Posting to the main looper runs the popup on the UI thread even when this is called from
        // another thread; the activity must still be showing when the delay ends.
        new Handler(Looper.getMainLooper()).postDelayed(() -> showInfoPopupAndFinish(activity, msg), FCM_POPUP_DELAY_MS);
    }

    // ------------------------------------------------------------------ input

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token is used instead; it belongs to the
        // same activity window.
        hideKeyboardForView(activity, view == null ? activity.getWindow().getDecorView() : view);
    }

    public static void hideKeyboardForView(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isValidEmail(String email) {
        // Null or empty input fails before the pattern is tried; otherwise the whole string must
        // match the platform email pattern.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The form in which the signed-in user's password is kept ("password" preference): its SHA-256
     * as hex, never the password itself. The change-password check compares this form.
     */
    public static String hashPassword(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            // The digest is 32 bytes, giving 64 hex characters; %02x prints each byte unsigned
            // with a leading zero, e.g. 10 gives "0a" and -1 gives "ff".
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-256, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds a filter that drops whitespace from whatever is typed or pasted; returns the same view.
     */
    public static EditText disallowWhitespace(EditText editText) {
        InputFilter noWhitespace = (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                if (!Character.isWhitespace(source.charAt(i)))
                    kept.append(source.charAt(i));
            }
            // Returning null keeps the typed text as it is, and otherwise the stripped text
            // replaces it; e.g. pasting "a b" gives start 0 and end 3, kept is "ab" with length 2,
            // so "ab" is inserted.
            return kept.length() == end - start ? null : kept.toString();
        };
        InputFilter[] filters = editText.getFilters();
        // Filters already on the view, such as a length limit, are kept, and the new filter is
        // appended after them.
        InputFilter[] newFilters = Arrays.copyOf(filters, filters.length + 1);
        newFilters[filters.length] = noWhitespace;
        editText.setFilters(newFilters);
        return editText;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void displayImage(Context context, String url, ImageView imageView, int placeholderRes) {
        // The same resource is shown while loading and when the load fails.
        Picasso.with(context).load(url).placeholder(placeholderRes).error(placeholderRes).into(imageView);
    }

    // ------------------------------------------------------------------ dates

    public static String formatIsoDate(Calendar calendar) {
        // Locale.US keeps the server form with ASCII digits, and month and day always take two
        // digits, e.g. March 5 becomes "-03-05".
        return new SimpleDateFormat(ISO_DATE, Locale.US).format(calendar.getTime());
    }

    public static String formatCalendarDate(Calendar calendar) {
        return new SimpleDateFormat(DISPLAY_DATE, Locale.getDefault()).format(calendar.getTime());
    }

    public static String formatDisplayDate(String isoDate) {
        // Input that does not parse falls back to today through parseCalendar, so this always
        // returns a formatted date.
        return formatCalendarDate(parseCalendar(isoDate));
    }

    /**
     * A "yyyy-MM-dd" date as a Calendar; anything else (e.g. "" or "0000-00-00") gives today.
     */
    public static Calendar parseCalendar(String isoDate) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat(ISO_DATE, Locale.US);
        // Non-lenient parsing rejects out-of-range fields such as month 13 or day 00 instead of
        // rolling them into a neighbouring date.
        format.setLenient(false);
        try {
            // On success the calendar holds midnight of that date; on failure it keeps the current
            // date and time.
            calendar.setTime(format.parse(isoDate));
        } catch (ParseException e) {
            Log.e(TAG, "parseCalendar: " + isoDate);
        }
        return calendar;
    }

    /**
     * Reformats a server date ("yyyy-MM-dd", a time part may follow) with pattern; text that does
     * not parse is returned unchanged.
     */
    public static String formatRelativeDate(String date, String pattern) {
        try {
            // parse(String) reads only the leading date and ignores the rest, so a trailing time
            // is dropped; leniency is left on, so out-of-range fields roll over.
            Date parsed = new SimpleDateFormat(ISO_DATE, Locale.US).parse(date);
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * "5 minutes ago" style text for a "yyyy-MM-dd HH:mm:ss" server time; text that does not
     * parse is returned unchanged.
     */
    public static String formatTimeAgo(String datetime) {
        if (datetime == null)
            return "";
        try {
            // The text is parsed in the device's default time zone, so the server time is read as
            // local time.
            long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(datetime).getTime();
            // With minute resolution, a gap under one minute is not reported in seconds, and a
            // time later than now reads as a future span.
            return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (ParseException e) {
            return datetime;
        }
    }

    // ------------------------------------------------------------------ files and media

    /**
     * Duration in milliseconds of the media file at path, 0 if it can't be read.
     */
    public static long getAudioDuration(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A missing or unreadable file makes setDataSource throw a RuntimeException, which is
            // caught below and gives 0.
            retriever.setDataSource(context, Uri.fromFile(new File(path)));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The value is milliseconds as text; a non-numeric value throws NumberFormatException,
            // which is also caught as a RuntimeException.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            Log.e(TAG, "getAudioDuration: " + e);
            return 0;
        } finally {
            // release runs on every path so the retriever's native resources are freed, and a
            // failure here is only printed, never replacing the returned value.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * File system path of a file:// or content:// Uri (documents, media store), or null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form type:id, e.g. "image:42" splits into "image" and "42";
            // the branches below read both parts.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()))
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A "raw" id already carries a full file path after the colon.
                if ("raw".equals(split[0]))
                    return split[1];
                // Otherwise the first part is read as a numeric download id, and the rebuilt
                // content Uri is resolved by the query at the end.
                uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(split[0]));
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Any type other than image or video queries the audio table, selecting the row
                // whose _id is the part after the colon.
                Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        }
        // Other document providers and plain content Uris are queried as they are, with no
        // selection.
        return queryDataColumn(context, uri, null, null);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor on every path and skips a null one; an empty result
        // falls through to null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        } catch (Exception e) {
            Log.e(TAG, "getPathFromUri: " + e);
        }
        return null;
    }

    /**
     * Where the camera writes a new profile picture (outside the image directory, which receives
     * the compressed copy under the same name).
     */
    public static File getProfileImageFile() {
        File dir = new File(Environment.getExternalStorageDirectory(), "TalraVio");
        // mkdirs creates missing parent folders and does nothing when the folder already exists.
        dir.mkdirs();
        // The current time in milliseconds gives calls made at different moments different names.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    public static File getAppImageDirectory() {
        // Both folder levels are created when missing, so callers can write into the directory
        // straight away.
        File dir = new File(Environment.getExternalStorageDirectory(), "TalraVio/Images");
        dir.mkdirs();
        return dir;
    }

    public static File copyFile(File src, File dst) throws IOException {
        // An existing dst is overwritten; both streams are closed even when the copy fails, and
        // the exception still propagates.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
        }
        return dst;
    }

    public static void deleteRecursively(File file) throws IOException {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                deleteRecursively(child);
        }
        // Children go first because a directory can only be deleted once empty; a path that does
        // not exist is skipped, and the first failed delete stops the walk with an exception.
        if (file.exists() && !file.delete())
            throw new IOException("Failed to delete " + file);
    }

    /**
     * Writes the drawable as a PNG into the image directory and returns the file's path, or null
     * when it can't be written.
     */
    public static String saveResourceAsPng(Context context, int drawableRes, String fileName) {
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        // Drawables without an intrinsic size report -1, so each side is clamped to at least 1
        // pixel, which createBitmap requires.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds cover the whole canvas, so the drawable fills the bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        File file = new File(getAppImageDirectory(), fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect; a file with the same name
            // is overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "saveResourceAsPng: " + e);
            return null;
        }
    }

    /**
     * Blocking: call off the main thread.
     */
    public static String downloadFacebookProfilePicture(String facebookId) throws IOException {
        // The fixed file name means each download replaces the previous picture.
        return download(String.format(FACEBOOK_PICTURE_URL, facebookId), new File(getAppImageDirectory(), "fb_profile_img.jpg"));
    }

    /**
     * Blocking: call off the main thread.
     */
    public static String downloadProfileImage(String url) throws IOException {
        return download(url, new File(getAppImageDirectory(), "profile_img.jpg"));
    }

    private static String download(String url, File file) throws IOException {
        // Opening the connection sends nothing yet; getResponseCode below performs the request.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 fails before the file is opened, so an error body is never
            // saved.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("Download of " + url + " failed: " + connection.getResponseCode());
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
        } finally {
            // disconnect runs on every path, including a bad status and a failed copy.
            connection.disconnect();
        }
        return file.getAbsolutePath();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Fixed 8192-byte chunks keep memory use bounded whatever the stream length.
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 only at the end of the stream, and only the bytes actually read are
        // written, e.g. a 10000-byte stream writes 8192 and then 1808.
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }
}
