/*
 * Success callback for deleting a post: it hides loading, shows a success toast, and removes the
 * item at the given position from the fragment, if there is one.
 */
package com.soltetec.qianliexianform.ui.activity

import com.soltetec.qianliexianform.utils.tool.ToastUtils

internal class PostDeleteSuccessHandler(
    private val activity: PostListActivity,
    private val position: Int
) : (String) -> Unit {
    override fun invoke(result: String) {
        activity.hideLoadingView()
        ToastUtils.showShort("删除成功")
        activity.fragment?.removeItem(position)
    }
}
