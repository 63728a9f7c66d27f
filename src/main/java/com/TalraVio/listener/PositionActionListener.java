/*
 * Two callbacks that pass a CommentDetail and its int position, for normal and long actions.
 */
package com.TalraVio.listener;

import com.TalraVio.model.CommentDetail;

public interface PositionActionListener {

    void onPositionAction(CommentDetail detail, int position);

    void onPositionLongAction(CommentDetail detail, int position);
}
