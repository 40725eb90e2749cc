/*
 * Callback run at subscription time that shows the activity's loading view and ignores the passed
 * Disposable.
 */
package com.soltetec.qianliexianform.ui.activity

import io.reactivex.disposables.Disposable

internal class DeleteLoadingHandler(
        private val activity: ReviewDetailActivity
) : Function1<Disposable, Unit> {
    override fun invoke(disposable: Disposable) {
        activity.showLoadingView()
    }
}
