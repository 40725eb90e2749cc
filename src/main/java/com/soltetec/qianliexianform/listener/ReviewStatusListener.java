/*
 * Delivers a review's reply, like and favorite counts with its like and favorite status values in
 * one call.
 */
package com.soltetec.qianliexianform.listener;

public interface ReviewStatusListener {
    void reviewStatus(int replyCount, int likeCount, int favoriteCount, int likeStatus, int favoriteStatus);
}
