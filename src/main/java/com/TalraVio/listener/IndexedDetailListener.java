/*
 * Callback that passes an int index together with its CommentDetail.
 */
package com.TalraVio.listener;

import com.TalraVio.model.CommentDetail;

public interface IndexedDetailListener {

    void onDetailAt(int index, CommentDetail detail);

}
