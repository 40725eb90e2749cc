/*
 * Handles the server's reply to a like request and updates the matching list row. The action
 * string picks the target: "support" means a reply, whose state is kept on the given ReviewModel;
 * any other value means the thread itself, whose like state and count are kept on the fragment. A
 * recognised success code marks the target liked, changes its count and redraws the row at
 * position. A duplicate code shows a fixed toast, and any other code shows the server's own
 * message text.
 */
package com.soltetec.qianliexianform.ui.activity

import com.soltetec.qianliexianform.model.ResponseModel
import com.soltetec.qianliexianform.model.ReviewModel
import com.soltetec.qianliexianform.utils.tool.ToastUtils
import io.reactivex.functions.Consumer

class LikeResponseConsumer(private val action: String,private val model: ReviewModel,
                           private val fragment: ReviewDetailActivity.ReviewFragment,
                           private val position: Int) : Consumer<Any> {
    override fun accept(t: Any) {
        // Throws ClassCastException if the stream emits anything other than a ResponseModel.
        val resModel = t as ResponseModel

        if (action == "support") {
            //点赞回复
            if (resModel.message.messageval == "thread_poll_succeed") {
                model.postreview.support_status = 1

                if (model.postreview.support_status == 1)
                    ++model.postreview.support
                else
                    --model.postreview.support

                fragment.mAdapter.notifyItemChanged(position)
            } else if (resModel.message.messageval == "noreply_voted_error") {
                ToastUtils.showShort("You have already liked this comment")
            } else
                ToastUtils.showShort(resModel.message.messagestr)
        } else {
            //点赞帖子
            if (resModel.message.messageval == "recommend_succeed") {
                fragment.likeStatus = 1

                if (fragment.likeStatus == 1)
                    ++fragment.likeCount
                else
                    --fragment.likeCount

                fragment.mAdapter.notifyItemChanged(position)
            } else if (resModel.message.messageval == "recommend_duplicate") {
                ToastUtils.showShort("You have already liked this post")
            } else
                ToastUtils.showShort(resModel.message.messagestr)
        }
    }
}
