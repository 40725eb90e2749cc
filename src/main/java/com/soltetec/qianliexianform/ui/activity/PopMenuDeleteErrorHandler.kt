/*
 * Error callback for a delete started from the pop-up menu: hides the loading view, then shows a
 * failure toast with the exception message appended.
 */
package com.soltetec.qianliexianform.ui.activity

import com.soltetec.qianliexianform.http.ApiException
import com.soltetec.qianliexianform.utils.tool.ToastUtils

internal class PopMenuDeleteErrorHandler(
        private val activity: ReviewDetailActivity
) : Function1<ApiException, Unit> {
    override fun invoke(error: ApiException) {
        activity.hideLoadingView()
        ToastUtils.showShort("删除失败：" + error.message)
    }
}
