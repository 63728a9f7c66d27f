/*
 * Functional interface passing a CommentDetail with its int position.
 */
package com.TalraVio.listener;

import com.TalraVio.model.CommentDetail;

public interface PositionListener {

    void onPositionSelected(CommentDetail detail, int position);

}
