/*
 * Success callback: it hides loading and asks the fragment, if there is one, to remove posts by
 * the review's author id, which may be null.
 */
package com.soltetec.qianliexianform.ui.activity

import com.soltetec.qianliexianform.model.ReviewModel

internal class PostRemoveByUidHandler(
    private val activity: PostListActivity,
    private val reviewModel: ReviewModel?
) : (String) -> Unit {
    override fun invoke(result: String) {
        activity.hideLoadingView()
        activity.fragment?.removePostByUid(reviewModel?.authorid)
    }
}
