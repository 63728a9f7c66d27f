/*
 * Single-method callback that receives one CommentDetail per call.
 */
package com.TalraVio.listener;

import com.TalraVio.model.CommentDetail;

public interface DetailActionListener {

    void onDetailAction(CommentDetail detail);

}
