/*
 * Holds one item that Gson reads from JSON, with each exposed field taken from the key in its
 * @SerializedName. It carries ids that link it to a record and a main media entry, a type and
 * message, a creation time, a status and an image link. Unlike Comment, it isn't Serializable, so
 * it can't travel inside Java serialization.
 */
package com.TalraVio.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MediaItem {

    @Expose
    @SerializedName("id")
    private String id;
    /**
     * recordId and mainMediaId are separate strings. This class doesn't relate them to each other
     * or to id, and each stays null when its key is missing.
     */
    @Expose
    @SerializedName("record_id")
    private String recordId;
    @Expose
    @SerializedName("main_media_id")
    private String mainMediaId;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("message")
    private String message;
    /**
     * The time is kept as the raw JSON string with no parsing, so its format depends entirely on
     * the data received.
     */
    @Expose
    @SerializedName("created_datetime")
    private String createdDatetime;
    /**
     * Comes from "is_exist" and is read through isExist. It must be a JSON boolean, and it stays
     * false when the key is absent.
     */
    @Expose
    @SerializedName("is_exist")
    private boolean exist;
    /**
     * status and type are compared as plain text by callers. Nothing here limits them to a known
     * set.
     */
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("profile_image")
    private String profileImage;

    public String getMainMediaId() {
        return mainMediaId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public boolean isExist() {
        return exist;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setMainMediaId(String mainMediaId) {
        this.mainMediaId = mainMediaId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setToUser(String toUser) {
    }

    public String getStatus() {
        return status;
    }

    public void setRead(String read) {
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setCreatedBy(String createdBy) {
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public void setModifiedDatetime(String modifiedDatetime) {
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }
}
