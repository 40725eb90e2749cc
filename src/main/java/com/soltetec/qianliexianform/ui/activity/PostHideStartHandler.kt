/*
 * Start callback for hiding a post: it shows the activity's loading view on subscription and
 * ignores the disposable.
 */
package com.soltetec.qianliexianform.ui.activity

import io.reactivex.disposables.Disposable

internal class PostHideStartHandler(private val activity: PostListActivity) :
    (Disposable) -> Unit {
    override fun invoke(disposable: Disposable) {
        activity.showLoadingView()
    }
}
