/*
 * After a delete from the pop-up menu succeeds, hides loading, shows a success toast, and asks the
 * fragment to remove the item at the position captured when this handler was built.
 */
package com.soltetec.qianliexianform.ui.activity

import com.soltetec.qianliexianform.utils.tool.ToastUtils

internal class PopMenuDeleteSuccessHandler(
        private val activity: ReviewDetailActivity,
        private val position: Int
) : Function1<String, Unit> {
    override fun invoke(result: String) {
        activity.hideLoadingView()
        ToastUtils.showShort("删除成功")
        activity.fragment.removeItem(position)
    }
}
