package com.TalraVio.video;

/**
 * Progress of VideoCompressor.compress, reported on the main thread.
 */
public interface CompressionListener {

    void onStart();

    /**
     * One line of ffmpeg's output.
     */
    void onProgress(String line);

    /**
     * message is ffmpeg's whole output.
     */
    void onSuccess(String message);

    void onFail(String reason);
}
