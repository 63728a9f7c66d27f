package com.TalraVio.listener;

import com.TalraVio.model.Comment;
import com.TalraVio.model.CommentDetail;

/**
 * Receives clicks, reply taps and selection changes on comments, plus taps on a comment's detail.
 */
public interface CommentListener {

    void onCommentClick(Comment comment);

    void onReplyClick(Comment comment);

    /**
     * position and isSelected describe the comment's state after the change.
     */
    void onCommentStateChanged(Comment comment, int position, boolean isSelected);

    void onDetailClick(CommentDetail detail);
}
