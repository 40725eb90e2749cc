/*
 * On a successful block, hides loading, posts 0 to the shared BlockUserLiveData, then closes the
 * activity.
 */
package com.soltetec.qianliexianform.ui.activity

import com.soltetec.qianliexianform.livedata.BlockUserLiveData

internal class BlockSuccessHandler(
        private val activity: ReviewDetailActivity
) : Function1<String, Unit> {
    override fun invoke(result: String) {
        activity.hideLoadingView()
        BlockUserLiveData.get().value = 0
        activity.finish()
    }
}
