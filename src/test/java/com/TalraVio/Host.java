package com.TalraVio;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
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
    }
}
