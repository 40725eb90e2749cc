/*
 * Success callback for a post delete: it hides the loading view, toasts success and removes the
 * row at the captured index.
 */
package com.soltetec.qianliexianform.ui.activity

import com.soltetec.qianliexianform.utils.tool.ToastUtils

class PostDeleteSuccess(private val fragment:SearchActivity.SearchPostListFragment,private val position:Int): (String) -> Unit {
    override fun invoke(result: String) {
        fragment.hideLoadingView()
        ToastUtils.showShort("删除成功")
        // If the fragment has no adapter, nothing is removed.
        fragment.mAdapter?.removeAt(position)
    }
}
