/*
 * Shows the review activity's loading view as soon as an RxJava subscription begins.
 */
package com.soltetec.qianliexianform.ui.activity

import io.reactivex.disposables.Disposable

class ShowLoadingOnSubscribe(private val activity: ReviewDetailActivity) : (Disposable) -> Unit {

    override fun invoke(disposable: Disposable) {
        activity.showLoadingView()
    }

}
