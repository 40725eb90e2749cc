/*
 * Error callback for deleting a post: it hides the activity's loading view and shows the server's
 * failure message in a toast.
 */
package com.soltetec.qianliexianform.ui.activity

import com.soltetec.qianliexianform.http.ApiException
import com.soltetec.qianliexianform.utils.tool.ToastUtils

internal class PostDeleteErrorHandler(private val activity: PostListActivity) :
    Function1<ApiException, Unit> {
    override fun invoke(error: ApiException) {
        activity.hideLoadingView()
        ToastUtils.showShort("删除失败：${error.message}")
    }
}
