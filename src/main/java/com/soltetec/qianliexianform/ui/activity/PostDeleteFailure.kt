/*
 * Failure callback for deleting a post from the search result list: it hides the fragment's
 * loading view and toasts the error message.
 */
package com.soltetec.qianliexianform.ui.activity

import com.soltetec.qianliexianform.http.ApiException
import com.soltetec.qianliexianform.utils.tool.ToastUtils

class PostDeleteFailure(private val fragment:SearchActivity.SearchPostListFragment): (ApiException) -> Unit {
    override fun invoke(error: ApiException) {
        fragment.hideLoadingView()
        ToastUtils.showShort("删除失败：${error.message}")
    }
}
