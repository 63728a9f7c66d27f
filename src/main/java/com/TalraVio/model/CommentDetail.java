/*
 * Plain mutable bean for one record attached to a Comment. It holds identifiers for media, user,
 * outlet and parent media, display text, image links, counts, dates and per-user like, dislike and
 * favourite flags. Every value is stored exactly as given, with no parsing, trimming or
 * validation. It is Serializable so it can be written as part of a serialized Comment.
 */
package com.TalraVio.model;

import java.io.Serializable;

/**
 * Has no constructor of its own, so the implicit no-argument one creates it and the setters fill
 * it in one field at a time.
 */
public class CommentDetail implements Serializable {

	/**
	 * The serializer compares this value on its own for each class, separately from Comment's.
	 * Changing it makes any stream that holds a CommentDetail unreadable, including Comments
	 * serialized earlier.
	 */
	private static final long serialVersionUID = 46543445L;

	/**
	 * Every string field starts as null. Callers must check for null before comparing or
	 * displaying a value, since nothing here supplies a default.
	 */
	private String mediaId;
	private String userId;
	private String outletId;
	/**
	 * sourceType, mediaType, format, stance and status are free-form strings. This class doesn't
	 * check them against any fixed set of values, so comparisons elsewhere must match the exact
	 * text received.
	 */
	private String sourceType;
	private String subOutletId;
	private String otherSubOutlet;
	private String mediaType;
	private String format;
	private String title;
	private String mediaSlug;
	private String description;
	/**
	 * Image locations are stored as plain strings and are not checked as URLs, so a loader must
	 * cope with null or malformed values.
	 */
	private String thumbnailUrl;
	private String largeImage;
	private String mediaName;
	private String duration;
	private String tags;
	private String stance;
	private String status;
	/**
	 * All date and time fields here are raw strings with no format enforced. Sorting them as text
	 * only matches time order when every value uses the same zero-padded layout.
	 */
	private String approvedDate;
	/**
	 * Counts such as totalComments, viewCount, likes and dislikes are strings, so they must be
	 * parsed before adding or comparing. A missing count reads as null, not zero.
	 */
	private String totalComments;
	private String createdAs;
	private String viewCount;
	private String likes;
	private String dislikes;
	private String created;
	private String modified;

	/**
	 * Display names kept alongside the ids above. Nothing keeps a name in step with its id, so
	 * changing outletId leaves outletName as it was.
	 */
	private String outletName;
	private String userName;
	private String profileImage;
	private String name;
	private String publishedDate;
	/**
	 * The link to another media record by its id. It is null when unset, and nothing here checks
	 * that the id exists or differs from mediaId.
	 */
	private String parentMediaId;
	private String subOutletName;

	/**
	 * The boolean fields default to false, so a detail built without their setters reads as false
	 * everywhere.
	 */
	private boolean liked;
	/**
	 * Only setRefreshRequired and isRefreshRequired touch this flag. It starts false, and no other
	 * method here sets or clears it.
	 */
	private boolean refreshRequired;
	/**
	 * liked and disliked are independent booleans. Nothing here stops both from being true, so a
	 * caller that sets one must clear the other itself.
	 */
	private boolean disliked;
	private boolean favourite;

    public String getOutletName() {
        return outletName;
    }

    public void setDislikes(String dislikes) {
        this.dislikes = dislikes;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getName() {
        return name;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setOutletName(String outletName) {
        this.outletName = outletName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrders(String orders) {
    }

    public void setNewsfeedSlug(String newsfeedSlug) {
    }

	public String getSourceType() {
		return sourceType;
	}

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Stores the flag as given. Resetting it to false after acting on it is left to the caller.
     */
    public void setRefreshRequired(boolean refreshRequired) {
        this.refreshRequired = refreshRequired;
    }

    public void setParentMediaId(String parentMediaId) {
        this.parentMediaId = parentMediaId;
    }

    /**
     * Changes only the flag and not the dislikes count string. For example, going from not
     * disliked with dislikes "4" to disliked still leaves "4" until setDislikes is called.
     */
    public void setDisliked(boolean disliked) {
        this.disliked = disliked;
    }

    public boolean isRefreshRequired() {
        return refreshRequired;
    }

    public String getParentMediaId() {
        return parentMediaId;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    /**
     * Like setDisliked, this changes only the boolean. The likes string must be updated
     * separately, and disliked isn't cleared here.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setSubOutletName(String subOutletName) {
        this.subOutletName = subOutletName;
    }

    /**
     * The favourite flag has no count field paired with it, so this setter is the only state
     * change it needs.
     */
    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean isDisliked() {
        return disliked;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setOutletId(String outletId) {
        this.outletId = outletId;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public String getSubOutletName() {
        return subOutletName;
    }

    public void setSubOutletId(String subOutletId) {
        this.subOutletId = subOutletId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setOtherSubOutlet(String otherSubOutlet) {
        this.otherSubOutlet = otherSubOutlet;
    }

    public String getUserId() {
        return userId;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getOutletId() {
        return outletId;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getSubOutletId() {
        return subOutletId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaSlug(String mediaSlug) {
        this.mediaSlug = mediaSlug;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setLargeImage(String largeImage) {
        this.largeImage = largeImage;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getStance() {
        return stance;
    }

    public void setStance(String stance) {
        this.stance = stance;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getApprovedDate() {
        return approvedDate;
    }

    public void setApprovedDate(String approvedDate) {
        this.approvedDate = approvedDate;
    }

    public String getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(String totalComments) {
        this.totalComments = totalComments;
    }

    public String getCreatedAs() {
        return createdAs;
    }

    public void setCreatedAs(String createdAs) {
        this.createdAs = createdAs;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getLikes() {
        return likes;
    }

    /**
     * Takes the count text as given, so a value such as "1.2k" is stored unchanged. Any parse into
     * a number must handle text that isn't numeric.
     */
    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getDislikes() {
        return dislikes;
    }
}
