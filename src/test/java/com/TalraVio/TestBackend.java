package com.TalraVio;

import android.os.Looper;
import backend.BackendServer;
import com.TalraVio.network.RequestManager;
import com.android.volley.RequestQueue;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The backend stand-in for tests: started once per JVM on a free port of 127.0.0.1, which the
 * app's one base-URL setting (system property talravio.base_url) is pointed at; reset to its seed
 * data by {@link #fresh()}.
 */
public final class TestBackend {

    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized BackendServer get() {
        if (server == null) {
            try {
                server = BackendServer.start(Integer.getInteger("talravio.port", 0));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("talravio.base_url", server.baseUrl() + "app/");
        }
        return server;
    }

    /** The stand-in with its seed data only. */
    public static BackendServer fresh() {
        try {
            get().reset();
            Set<?> left = inFlight();
            synchronized (left) {
                left.clear(); // what an earlier test left undelivered
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /** The requests of the app's RequestManager whose replies have not been delivered yet. */
    private static Set<?> inFlight() {
        try {
            Field instance = RequestManager.class.getDeclaredField("instance");
            Field queue = RequestManager.class.getDeclaredField("requestQueue");
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            instance.setAccessible(true);
            queue.setAccessible(true);
            current.setAccessible(true);
            Object manager = instance.get(null);
            return manager == null ? new java.util.HashSet<>() : (Set<?>) current.get(queue.get(manager));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper (advancing its clock) until the replies of the requests in flight have
     * been delivered: it stops once no request of the app is in flight and the looper has stayed
     * empty for a while. Meanwhile the host's browser serves the WebViews of open dialogs.
     */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 12; i++) {
            Host.browse();
            Set<?> sent = inFlight();
            synchronized (sent) {
                quiet = looper.isIdle() && sent.isEmpty() ? quiet + 1 : 0;
            }
            looper.idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
