package com.TalraVio.Utilities.upload;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.network.UrlBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide singleton. Each call uploads one local media file to the "media-bucket" bucket and
 * passes transfer events to the UploadListener supplied most recently.
 */
public class S3UploadManager {

    private static S3UploadManager instance;
    private TransferUtility transferUtility;
    private UploadListener listener;
    private Context context;
    private ArrayList<HashMap<String, Object>> transferRecords;
    private File uploadFile;

    private S3UploadManager(Context applicationContext) {
        this.context = applicationContext;
    }

    /**
     * Created lazily on the first call and then kept for the whole process. It holds only the
     * application context, so no Activity is retained. Later calls return the same instance,
     * whatever context they pass.
     */
    public static S3UploadManager getInstance(Context context, Activity activity) {
        if (instance == null) {
            instance = new S3UploadManager(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Rebuilds transferRecords from every upload transfer the shared TransferUtility knows about,
     * not only the one just started. A single listener is built for this call's fileKey and
     * request. It is set on the transfer just started (transferId) while it is waiting or running.
     */
    private void trackUploads(int transferId, final String fileKey, final UploadRequest request) {
        transferRecords.clear();
        List<TransferObserver> observers;


        observers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
        TransferListener listener = new TransferProgressListener(transferId, fileKey, request);
        for (TransferObserver observer : observers) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            S3TransferFactory.fillTransferInfo(map, observer);
            transferRecords.add(map);

            // Sets the listener to this call's transfer if it is in progress
            if (observer.getId() == transferId && (TransferState.WAITING.equals(observer.getState())
                    || TransferState.WAITING_FOR_NETWORK.equals(observer.getState())
                    || TransferState.IN_PROGRESS.equals(observer.getState()))) {
                observer.setTransferListener(listener);
            }
        }
        Log.d("amazon", "http://media-bucket.example/" + fileKey);

    }

    /**
     * Before the first upload() call, transferUtility is null. The resulting exception is caught
     * and printed, and nothing is cancelled.
     */
    public void cancelUpload(int uploadId){
        try{
            Log.e("amezon", "cancled uploading");
            transferUtility.cancel(uploadId);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * If anything here throws, the exception is printed and passed to the listener's onError with
     * upload id -1. Each call replaces the listener field. The progress listener reads that field
     * when an event fires, so events from earlier transfers reach the newest listener.
     */
    public void upload(UploadRequest request, UploadListener listener) {
        try {
            this.listener = listener;
            String filePath = request.getLocalPath();
            transferUtility = S3TransferFactory.getTransferUtility(context);
            transferRecords = new ArrayList<HashMap<String, Object>>();
            // strips the leading directories from the path; the result is not used
            String s = filePath;
            for (int i = 0; i < s.length(); i++) {
                if (s.contains("/")) {
                    s = s.substring(s.indexOf("/") + 1);
                }
            }

            // The key depends only on the clock and on isVideo, not on the local file's name or
            // extension. Two uploads in the same millisecond get the same key.
            String fileKey = "";
            if (!request.isVideo())
                fileKey = "media_" + System.currentTimeMillis() + "_audio.mp3";
            else
                fileKey = "media_" + System.currentTimeMillis() + "_video.mp4";


            uploadFile = new File(filePath);
            Log.v("amazon", uploadFile.exists() ? "fileExists :  true" : "fileExists :  false");

            // The object key is "<user_name>/<fileKey>", for example
            // "<user_name>/media_<millis>_video.mp4". The object is stored with the PublicRead
            // canned ACL.
            TransferObserver started = transferUtility.upload("media-bucket", AppPreferences.getString(context, "user_name")+"/" + fileKey, uploadFile, CannedAccessControlList.PublicRead);
            trackUploads(started.getId(), fileKey, request);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(request, -1, e);
        }
    }


    private class TransferProgressListener implements TransferListener {

        @Override
        public void onError(int id, Exception e) {
            Log.e("amazon", "Error during upload: " + id + ", Error : " + e);
            listener.onError(request, id, e);
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            Log.e("progress", "bytesCurrent " + String.valueOf(bytesCurrent) + " bytesTotal  " + String.valueOf(bytesTotal));
            float value = 0;
            // This is a truncated percentage: 512 of 2048 bytes gives 25. If bytesTotal is 0, the
            // float division gives NaN or infinity. The int cast turns that into 0 or
            // Integer.MAX_VALUE.
            value = ((float) bytesCurrent / (float) bytesTotal) * 100;
            listener.onProgress(id, (int) value);
            Log.e("progress", "uploading progress" + value);


        }

        @Override
        public void onStateChanged(int id, TransferState newState) {

            // States are matched by name, ignoring case. Any state other than COMPLETED or FAILED
            // produces no callback.
            if (newState.toString().equalsIgnoreCase("COMPLETED")) {
                // user_name is read again at completion. The URL matches the stored key only if
                // the preference has not changed since upload() ran.
                String url = UrlBuilder.buildFileUrl("s3/media-bucket/") + AppPreferences.getString(context, "user_name")+"/" + fileKey;
                // Only video sources are deleted after a completed upload; audio files stay on
                // disk.
                if (file != null && file.exists() && request.isVideo()) {
                    // upload completed, so delete the uploaded video file
                    file.delete();
                }
                request.setUrl(url);
                listener.onComplete(request);
            } else if (newState.toString().equalsIgnoreCase("Failed")) {
                // For FAILED, the listener receives a new exception with no message. Error details
                // arrive only through onError(int, Exception).
                Exception e = new Exception();
                Log.e("error", newState.toString() + " Failed to upload :" + e);

                listener.onError(request, id, e);
            }

        }

        int uploadId = 0;
        String fileKey;
        UploadRequest request;
        // The file of this listener's transfer; the uploadFile field names the latest upload's.
        final File file = uploadFile;

        public TransferProgressListener(int uploadId, String fileKey, UploadRequest request) {
            this.uploadId = uploadId;
            this.fileKey = fileKey;
            this.request = request;
        }
    }

}
