/*
 * Failure callback for a search-history delete: it hides the activity's loading view and shows a
 * short toast with the error message.
 */
package com.soltetec.qianliexianform.ui.activity

import com.soltetec.qianliexianform.http.ApiException
import com.soltetec.qianliexianform.utils.tool.ToastUtils

class HistoryDeleteFailure(private val activity:SearchActivity): (ApiException) -> Unit {
    override fun invoke(error: ApiException) {
        activity.hideLoadingView()
        ToastUtils.showShort("删除失败：${error.message}")
    }
}
