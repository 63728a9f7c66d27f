/*
 * Holds one comment as Gson reads it from JSON: each exposed field takes the snake_case key named
 * in its @SerializedName, the body is a nested CommentDetail, and replies arrive as a nested list
 * of the same class. Like and dislike flags sit beside their totals, and the totals are kept as
 * strings. The text and reply fields are local only and are filled through setters. Java
 * serialization writes the whole tree, including the nested detail and every reply.
 */
package com.TalraVio.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Comment implements Serializable{


	@Expose
	@SerializedName("id")
	private String id;
	@Expose
	@SerializedName("comment_type")
	private String commentType;
	/**
	 * Nested object under the "comment" key, which Gson builds into a CommentDetail. Serializing a
	 * Comment also writes this detail, so CommentDetail has to stay Serializable.
	 */
	@Expose
	@SerializedName("comment")
	private CommentDetail comment;
	@Expose
	@SerializedName("created")
	private String created;
	@Expose
	@SerializedName("name")
	private String name;
	@Expose
	@SerializedName("profile_image")
	private String profileImage;
	@Expose
	@SerializedName("comment_publish")
	private String commentPublish;
	/**
	 * The flags are JSON booleans, but the totals below are strings. Parse a total before doing
	 * arithmetic on it, and expect null when its key was absent.
	 */
	@Expose
	@SerializedName("comment_like")
	private boolean commentLike;
	/**
	 * Nothing in this class ties this total to commentLike. Flipping the flag through
	 * setCommentLike leaves the count as it was, so the caller updates both.
	 */
	@Expose
	@SerializedName("total_comment_like")
	private String totalCommentLike;
	@Expose
	@SerializedName("comment_dislike")
	private boolean commentDislike;
	@Expose
	@SerializedName("total_comment_dislike")
	private String totalCommentDislike;
	/**
	 * Replies of the same type, nested to any depth. This stays null rather than becoming an empty
	 * list when "sub_comment" is missing from the JSON.
	 */
	@Expose
	@SerializedName("sub_comment")
	private List<Comment> subComments = null;

	private String text;
	private boolean reply;

    public String getText() {
        return text;
    }

    public void setComment(CommentDetail comment) {
        this.comment = comment;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setReply(boolean reply) {
        this.reply = reply;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCommentLike(boolean commentLike) {
        this.commentLike = commentLike;
    }

    public boolean isReply() {
        return reply;
    }

    public String getId() {
        return id;
    }

    public void setParentId(String parentId) {
    }

    public void setCommentDislike(boolean commentDislike) {
        this.commentDislike = commentDislike;
    }

    public String getCommentType() {
        return commentType;
    }

    public void setMediaId(String mediaId) {
    }

    public CommentDetail getComment() {
        return comment;
    }

    public void setUserId(String userId) {
    }

    public String getName() {
        return name;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getCommentPublish() {
        return commentPublish;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public boolean isCommentLike() {
        return commentLike;
    }

    public String getTotalCommentLike() {
        return totalCommentLike;
    }

    public void setCommentPublish(String commentPublish) {
        this.commentPublish = commentPublish;
    }

    public void setTotalCommentLike(String totalCommentLike) {
        this.totalCommentLike = totalCommentLike;
    }

    public boolean isCommentDislike() {
        return commentDislike;
    }

    public String getTotalCommentDislike() {
        return totalCommentDislike;
    }

    public void setTotalCommentDislike(String totalCommentDislike) {
        this.totalCommentDislike = totalCommentDislike;
    }

    /**
     * CommentDetail and CompositeInfo use the same value. Changing it makes streams written
     * earlier fail with InvalidClassException when they are read back.
     */
    private static final long serialVersionUID = 46543445L;
}
