/*
 * Subscription consumer whose accept ignores the Disposable, so subscribing causes no UI change.
 */
package com.soltetec.qianliexianform.ui.activity

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class LikeDisposableConsumer : Consumer<Disposable> {
    override fun accept(t: Disposable) {
    }
}
