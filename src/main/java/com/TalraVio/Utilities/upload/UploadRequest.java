package com.TalraVio.Utilities.upload;

import java.io.Serializable;

/**
 * Describes one media upload. S3UploadManager reads localPath and isVideo, and fills in url once
 * the transfer completes.
 */
public class UploadRequest implements Serializable {

    /**
     * Kept fixed so that serialized instances still deserialize after compatible field changes.
     */
    private static final long serialVersionUID = 46543446L;

    private boolean video;

    private String localPath, url, fileName, label;

    private int progress;

    public UploadRequest() {

    }


    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isVideo() {
        return video;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getProgress() {
        return progress;
    }

    public String getLabel() {
        return label;
    }
}
