package com.TalraVio.Utilities.upload;

public interface UploadListener {
    /**
     * value is a percentage truncated toward zero, nominally 0 to 100.
     */
    public void onProgress(int uploadId, int value);
    /**
     * request.getUrl() holds the URL of the uploaded object.
     */
    public void onComplete(UploadRequest request);
    public void onError(UploadRequest request, int uploadId, Exception exception);
}
