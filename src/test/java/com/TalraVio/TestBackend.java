package com.TalraVio;

import android.os.Looper;
import backend.BackendServer;
import java.time.Duration;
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
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /**
     * Runs the main looper (advancing its clock) until the replies of the requests in flight have
     * been delivered: it stops once the looper has stayed empty for a while.
     */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 12; i++) {
            quiet = looper.isIdle() ? quiet + 1 : 0;
            looper.idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
