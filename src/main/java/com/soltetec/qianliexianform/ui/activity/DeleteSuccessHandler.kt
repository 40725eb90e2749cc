/*
 * After a successful delete, hides loading, shows a success toast, and asks the activity's
 * fragment to start a refresh.
 */
package com.soltetec.qianliexianform.ui.activity

import com.soltetec.qianliexianform.utils.tool.ToastUtils

internal class DeleteSuccessHandler(
        private val activity: ReviewDetailActivity
) : Function1<String, Unit> {
    override fun invoke(result: String) {
        activity.hideLoadingView()
        ToastUtils.showShort("删除成功")
        activity.fragment.startRefresh()
    }
}
