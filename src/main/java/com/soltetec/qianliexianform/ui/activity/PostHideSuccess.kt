/*
 * After a post is hidden, this clears the loading view and removes its row, with no toast.
 */
package com.soltetec.qianliexianform.ui.activity

class PostHideSuccess(private val fragment:SearchActivity.SearchPostListFragment,private val position:Int): (String) -> Unit {
    override fun invoke(result: String) {
        fragment.hideLoadingView()
        fragment.mAdapter?.removeAt(position)
    }
}
