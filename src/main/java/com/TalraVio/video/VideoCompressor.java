/*
 * compress turns a space-separated argument line into a process command line, records a new Run as
 * the current one, posts onStart and starts a worker thread. The Run starts ffmpeg with stderr
 * merged into stdout, posts each output line and then the exit result. Every callback passes
 * through report, which drops it once that run has been cancelled. currentRun is guarded by the
 * compressor's monitor, and a Run's process by the Run's own monitor.
 */
package com.TalraVio.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the system ffmpeg binary with an argument line such as
 * "-y -i in.mp4 -vcodec libx264 ... out.mp4" on a background thread. The listener hears
 * onStart, one onProgress per output line, then onSuccess (exit code 0) or onFail, all on the
 * main thread. A run stopped with cancel() reports nothing more.
 */
public class VideoCompressor {

    private static final String TAG = "VideoCompressor";
    /**
     * loadLibrary only checks this absolute path; nothing is installed by this class.
     */
    private static final String FFMPEG = "/usr/bin/ffmpeg";

    /**
     * Tied to the main looper, so everything posted here runs on the main thread whichever thread
     * posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * cancel() reaches only the run most recently started by compress.
     */
    private Run currentRun;

    public VideoCompressor(Context context) {
    }

    /**
     * Runs synchronously; canExecute checks execute permission for this process.
     */
    public void loadLibrary(LibraryLoadListener listener) {
        File binary = new File(FFMPEG);
        if (binary.isFile() && binary.canExecute())
            listener.onLoaded();
        else
            listener.onLoadFailed(FFMPEG + " is missing or not executable");
    }

    public void compress(String command, CompressionListener listener) {
        List<String> args = new ArrayList<>();
        args.add(FFMPEG);
        // There is no quoting: a path containing a space becomes two arguments, and two adjacent
        // spaces give an empty one, e.g. "-y  -i a.mp4" yields "-y", "", "-i", "a.mp4".
        args.addAll(Arrays.asList(command.trim().split(" ")));
        Run run = new Run(args, listener);
        synchronized (this) {
            currentRun = run;
        }
        // onStart is posted before the thread starts, so on the FIFO main queue it always precedes
        // that run's progress callbacks.
        mainHandler.post(() -> run.report(listener::onStart));
        new Thread(run, TAG).start();
    }

    /**
     * Clearing currentRun makes a second cancel a no-op.
     */
    public synchronized void cancel() {
        if (currentRun != null)
            currentRun.cancel();
        currentRun = null;
    }

    /**
     * One ffmpeg process and its listener.
     */
    private class Run implements Runnable {
        private final List<String> args;
        private final CompressionListener listener;
        /**
         * Volatile because it is written by the cancelling thread and read on both the main and
         * worker threads.
         */
        private volatile boolean cancelled;
        private Process process;

        Run(List<String> args, CompressionListener listener) {
            this.args = args;
            this.listener = listener;
        }

        /**
         * The flag is checked when the posted callback runs, not when it was posted, so callbacks
         * already queued before cancel are dropped as well.
         */
        void report(Runnable callback) {
            if (!cancelled)
                callback.run();
        }

        synchronized void cancel() {
            // Holding the Run's lock means either run() sees the flag and never starts the
            // process, or this sees the started process and destroys it.
            cancelled = true;
            if (process != null)
                process.destroy();
        }

        @Override
        public void run() {
            StringBuilder output = new StringBuilder();
            try {
                Process started;
                synchronized (this) {
                    if (cancelled)
                        return;
                    // Merging stderr lets one reader see ffmpeg's progress output, which ffmpeg
                    // writes to stderr, and keeps the process from blocking on an unread pipe.
                    started = process = new ProcessBuilder(args).redirectErrorStream(true).start();
                }
                // Closing stdin gives ffmpeg end of input instead of an open pipe it might wait
                // on.
                started.getOutputStream().close();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(started.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        final String progressLine = line;
                        output.append(line).append('\n');
                        // The line is copied into a final local so the lambda can capture it.
                        mainHandler.post(() -> report(() -> listener.onProgress(progressLine)));
                    }
                }
                // Waits only after the output has ended; a destroyed process exits non-zero, but
                // its report is dropped by the cancelled flag.
                final int exitCode = started.waitFor();
                final String message = output.toString();
                mainHandler.post(() -> report(() -> {
                    if (exitCode == 0)
                        listener.onSuccess(message);
                    else
                        listener.onFail("exit code " + exitCode + "\n" + message);
                }));
            } catch (IOException | InterruptedException e) {
                Log.e(TAG, "compress: " + e);
                // For example, a missing binary makes start throw an IOException, which reaches
                // the listener as onFail with its text.
                final String reason = e.toString();
                mainHandler.post(() -> report(() -> listener.onFail(reason)));
            }
        }
    }
}
