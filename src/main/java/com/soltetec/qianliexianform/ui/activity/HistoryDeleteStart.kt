/*
 * Shows the search activity's loading view when a search-history delete request starts.
 */
package com.soltetec.qianliexianform.ui.activity

import io.reactivex.disposables.Disposable

class HistoryDeleteStart(private val activity:SearchActivity): (Disposable) -> Unit {
    override fun invoke(disposable: Disposable) {
        activity.showLoadingView()
    }
}
