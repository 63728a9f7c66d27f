package com.TalraVio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import com.facebook.internal.FacebookInitProvider;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What a device does for the installed app and Robolectric leaves out; tests and the start call it first. */
public final class Host {

    private Host() {
    }

    public static void prepare() {
        // an installed package has its signing certificate
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.TalraVio");
        info.signatures = new Signature[] {new Signature(new byte[] {1})};
        // the providers of the manifest are created when the app starts
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.TalraVio.FacebookInitProvider");
        // the device's media provider, which the platform asks to scan a file:// output given to the camera
        Robolectric.setupContentProvider(MediaProvider.class, android.provider.MediaStore.AUTHORITY);
        // a device has its Android id (the app sends it as ip_id)
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Cognito (a sign-in service that can't be had) has left its session on the device; the
        // served credentials provider signs the storage requests with it without asking Cognito
        String pool = "YOUR_COGNITO_IDENTITY_POOL_ID.";
        RuntimeEnvironment.getApplication().getSharedPreferences("com.amazonaws.android.auth", 0).edit()
                .putString(pool + "identityId", "us-west-2:local").putString(pool + "accessKey", "local")
                .putString(pool + "secretKey", "local").putString(pool + "sessionToken", "local")
                .putLong(pool + "expirationDate", Long.MAX_VALUE).commit();
    }

    /** Runs the services that the app has started since the last call, as the device would. */
    public static void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null)
                continue; // a service of a package this device doesn't have
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** The media provider's scan call (its argument is the file's path): it answers with the file's Uri. */
    public static final class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
