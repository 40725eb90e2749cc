/*
 * Error callback for a block started from the pop-up menu: hides the loading view, then shows a
 * failure toast with the exception message appended.
 */
package com.soltetec.qianliexianform.ui.activity

import com.soltetec.qianliexianform.http.ApiException
import com.soltetec.qianliexianform.utils.tool.ToastUtils

internal class PopMenuBlockErrorHandler(
        private val activity: ReviewDetailActivity
) : Function1<ApiException, Unit> {
    override fun invoke(error: ApiException) {
        activity.hideLoadingView()
        ToastUtils.showShort("屏蔽失败：" + error.message)
    }
}
