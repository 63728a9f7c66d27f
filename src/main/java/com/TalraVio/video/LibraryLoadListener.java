/*
 * VideoCompressor.loadLibrary calls exactly one of these, synchronously on the caller's thread.
 */
package com.TalraVio.video;

/**
 * Result of VideoCompressor.loadLibrary.
 */
public interface LibraryLoadListener {

    void onLoaded();

    void onLoadFailed(String reason);
}
