package com.TalraVio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.VideoView;
import com.android.okhttp.OkHttpClient;
import com.android.okhttp.OkUrlFactory;
import com.facebook.internal.FacebookInitProvider;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** What a device does for the installed app and Robolectric leaves out; tests and the start call it first. */
public final class Host {

    /** Facebook's hosts on the app's path, which the device sends to the Facebook stand-in. */
    private static final List<String> FACEBOOK = Arrays.asList("m.facebook.com", "graph.facebook.com");
    /** The URL each WebView's browser part has fetched last. */
    private static final Map<WebView, String> fetched = new WeakHashMap<>();

    private Host() {
    }

    public static void prepare() {
        // a device grants the manifest's install-time permissions, and the runtime ones the app asks
        // for (camera, storage) once the user taps "Allow"
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        routeFacebook();
        // the device's media engine: a player gets the duration of the file its URL names
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                duration(ReflectionHelpers.getField(source, "dataSource")), 0));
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

    /**
     * The device's hosts file: https requests to Facebook's hosts go to the Facebook stand-in, at
     * /facebook/<host>/... of the backend stand-in (the base-URL setting), through the HTTP engine of
     * Android's HttpURLConnection as on a device (the JVM's refuses the SDK's GET requests in chunked
     * streaming mode); others go out as before. The handler factory can be set once per JVM:
     * later tests (and Robolectric sandboxes) keep the first one.
     */
    private static void routeFacebook() {
        try {
            URL direct = new URL("https://localhost/"); // made before the factory, it keeps the JVM's own handler
            OkUrlFactory android = new OkUrlFactory(new OkHttpClient());
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (!FACEBOOK.contains(u.getHost()))
                        return new URL(direct, u.toString()).openConnection();
                    URL base = new URL(System.getProperty("talravio.base_url"));
                    return android.open(new URL(base, "/facebook/" + u.getHost() + u.getFile()));
                }
            });
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        } catch (Error alreadySet) {
            // an earlier test of this JVM set it
        }
    }

    /**
     * The browser part of a WebView, which Robolectric's leaves out (the Facebook SDK's login dialog
     * has one): fetches the URL that a WebView of an open dialog loaded and hands a redirect to the
     * WebView's client, as a WebView does; the dialog takes fbconnect://success#access_token=... as its result.
     */
    public static void browse() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing()) browse(d.getWindow().getDecorView());
    }

    private static void browse(View v) {
        if (!(v instanceof WebView)) {
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
                browse(((ViewGroup) v).getChildAt(i));
            return;
        }
        WebView web = (WebView) v;
        String url = shadowOf(web).getLastLoadedUrl();
        if (url == null || url.equals(fetched.put(web, url)))
            return;
        WebViewClient client = shadowOf(web).getWebViewClient();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            String to = c.getResponseCode() / 100 == 3 ? c.getHeaderField("Location") : null;
            c.disconnect();
            if (to != null && !client.shouldOverrideUrlLoading(web, to))
                web.loadUrl(to);
        } catch (IOException e) {
            client.onReceivedError(web, WebViewClient.ERROR_CONNECT, e.toString(), url);
        }
    }

    /**
     * The device's media engine for a VideoView of the screen whose video is set but not opened yet:
     * the stream opens with the duration of the file, the controller is attached, the video is
     * prepared and its first frame drawn; it then plays on the main looper's clock to its end.
     */
    public static void openVideos(View view) {
        if (view instanceof VideoView && shadowOf((VideoView) view).getVideoURIString() != null
                && shadowOf((VideoView) view).getOnPreparedListener() != null && ((VideoView) view).getDuration() == 0) {
            ShadowVideoView device = shadowOf((VideoView) view);
            device.setDuration(duration(device.getVideoURIString()));
            MediaController controller = ReflectionHelpers.getField(view, "mMediaController");
            if (controller != null)
                controller.setAnchorView(view);
            device.getOnPreparedListener().onPrepared(new MediaPlayer());
            MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(view, "mOnInfoListener");
            if (info != null)
                info.onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            play((VideoView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            openVideos(((ViewGroup) view).getChildAt(i));
    }

    /**
     * Plays an opened video on the main looper's clock while it is started (a paused one stays where it
     * is) until the screen is gone, and ends it at its duration through the view's completion listener.
     */
    private static void play(VideoView view) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            private long last = SystemClock.uptimeMillis();

            @Override
            public void run() {
                long now = SystemClock.uptimeMillis();
                if (view.isPlaying())
                    view.seekTo((int) Math.min(view.getDuration(), view.getCurrentPosition() + now - last));
                last = now;
                int left = view.getDuration() - view.getCurrentPosition();
                if (left > 0 && view.isAttachedToWindow()) {
                    main.postDelayed(this, Math.min(left, 1000));
                } else if (left <= 0) {
                    // the player has completed: it no longer plays
                    ReflectionHelpers.setField(shadowOf(view), "currentState", ShadowVideoView.STOP);
                    shadowOf(view).getOnCompletionListener().onCompletion(null);
                }
            }
        });
    }

    /** The duration in ms of the media file at a URL, as Debian's ffprobe reads it (0 when it can't be read). */
    private static int duration(String url) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", url)
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            String out = new String(p.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).trim();
            return p.waitFor() == 0 && !out.isEmpty() ? (int) (Double.parseDouble(out) * 1000) : 0;
        } catch (IOException | InterruptedException | NumberFormatException e) {
            return 0;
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
