/*
 * Error callback for hiding a post: it hides the activity's loading view and shows the failure
 * message in a toast.
 */
package com.soltetec.qianliexianform.ui.activity

import com.soltetec.qianliexianform.http.ApiException
import com.soltetec.qianliexianform.utils.tool.ToastUtils

internal class PostHideErrorHandler(private val activity: PostListActivity) :
    Function1<ApiException, Unit> {
    override fun invoke(error: ApiException) {
        activity.hideLoadingView()
        ToastUtils.showShort("屏蔽失败：${error.message}")
    }
}
