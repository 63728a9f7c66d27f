/*
 * Functional interface with a single method that receives a CommentDetail.
 */
package com.TalraVio.listener;

import com.TalraVio.model.CommentDetail;

public interface DetailListener {

    void onDetail(CommentDetail detail);

}
