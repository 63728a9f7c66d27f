/*
 * Serializable holder for one media upload. The caller sets localPath and the video flag, and
 * S3UploadManager reads them to pick the file and the key suffix and sets url when the upload
 * completes.
 */
package com.TalraVio.Utilities.upload;

import java.io.Serializable;

public class UploadRequest implements Serializable {

    /**
     * Kept fixed so serialized instances still read back while this value stays unchanged.
     */
    private static final long serialVersionUID = 46543446L;

    private boolean video;

    private String localPath, url, format, mediaId;

    private int duration;

    public UploadRequest() {

    }


    public void setDuration(int duration) {
        this.duration = duration;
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

    public void setFormat(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public int getDuration() {
        return duration;
    }

    public String getMediaId() {
        return mediaId;
    }
}
