/*
 * Failure callback for hiding a post from the search result list: it clears the fragment's loading
 * view and toasts the error message.
 */
package com.soltetec.qianliexianform.ui.activity

import com.soltetec.qianliexianform.http.ApiException
import com.soltetec.qianliexianform.utils.tool.ToastUtils

class PostHideFailure(private val fragment:SearchActivity.SearchPostListFragment): (ApiException) -> Unit {
    override fun invoke(error: ApiException) {
        fragment.hideLoadingView()
        ToastUtils.showShort("屏蔽失败：${error.message}")
    }
}
