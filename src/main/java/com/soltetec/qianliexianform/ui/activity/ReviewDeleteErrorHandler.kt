/*
 * Error callback for deleting a review: hides the activity's loading view, then shows a failure
 * toast with the exception message appended.
 */
package com.soltetec.qianliexianform.ui.activity

import com.soltetec.qianliexianform.http.ApiException
import com.soltetec.qianliexianform.utils.tool.ToastUtils

internal class ReviewDeleteErrorHandler(
        private val activity: ReviewDetailActivity
) : Function1<ApiException, Unit> {
    override fun invoke(error: ApiException) {
        activity.hideLoadingView()
        ToastUtils.showShort("删除失败：" + error.message)
    }
}
