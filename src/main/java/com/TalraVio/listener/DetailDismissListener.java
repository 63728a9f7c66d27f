/*
 * One-method callback that is passed the CommentDetail for each event.
 */
package com.TalraVio.listener;

import com.TalraVio.model.CommentDetail;

public interface DetailDismissListener {

    void onDetailDismissed(CommentDetail detail);

}
