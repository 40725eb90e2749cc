/*
 * Callbacks from a review item: a reply click with a y value and its model, opening one review by
 * pid, and a more-actions click with anchor view and position.
 */
package com.soltetec.qianliexianform.listener;

import android.view.View;

import com.soltetec.qianliexianform.model.ReviewModel;

public interface OnReplyClickListener {
    void onReplyClicked(int y, ReviewModel model);

    void goSingleReview(String pid);
    void onMoreActionClicked(ReviewModel model, View view, int position);
}
