/*
 * Shows the post-list fragment's loading view when a post delete request starts.
 */
package com.soltetec.qianliexianform.ui.activity

import io.reactivex.disposables.Disposable

class PostDeleteStart(private val fragment:SearchActivity.SearchPostListFragment): (Disposable) -> Unit {
    override fun invoke(disposable: Disposable) {
        fragment.showLoadingView()
    }
}
