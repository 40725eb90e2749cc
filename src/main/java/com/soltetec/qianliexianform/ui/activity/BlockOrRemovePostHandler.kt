/*
 * Runs once a block request returns: it hides the loading view, and if the post is the top one or
 * has the top post's author, it publishes the position and closes the activity.
 */
package com.soltetec.qianliexianform.ui.activity

import com.soltetec.qianliexianform.livedata.BlockUserLiveData
import com.soltetec.qianliexianform.model.ReviewModel

class BlockOrRemovePostHandler(private val activity: ReviewDetailActivity,
                               private val position: Int,
                               private val model: ReviewModel?) : (String) -> Unit {

    override fun invoke(result: String) {
        activity.hideLoadingView()
        if (position == 0) {
            //拉黑楼主
            BlockUserLiveData.get().setValue(position)
            activity.finish()
        } else {
            //拉黑楼主之外的普通楼层
            if (activity.topReviewModel?.authorid == model?.authorid) {
                //拉黑楼主
                BlockUserLiveData.get().setValue(position)
                activity.finish()
            } else {
                // This is another author's floor, so only that author's posts are removed and the
                // activity stays open.
                activity.fragment.removePostByUid(model?.authorid)
            }
        }
    }
}
