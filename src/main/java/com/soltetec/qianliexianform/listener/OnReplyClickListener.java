package com.soltetec.qianliexianform.listener;

import android.view.View;

import com.soltetec.qianliexianform.model.ReviewModel;

public interface OnReplyClickListener {
    void onReplyClicked(int pos, ReviewModel simpleReviewVM);

    void goSingleReview(String shareCode);
    void onMoreActionClicked(ReviewModel simpleReviewVM, View root, int position);
}
