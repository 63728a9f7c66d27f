/*
 * Functional interface taking a CommentDetail, so it can be a lambda.
 */
package com.TalraVio.listener;

import com.TalraVio.model.CommentDetail;

public interface DetailChangeListener {

    void onDetailChanged(CommentDetail detail);

}
