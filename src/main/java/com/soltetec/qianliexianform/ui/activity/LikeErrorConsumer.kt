/*
 * Error consumer for like requests that passes each throwable to ApiException.handleException and
 * takes no further action with it.
 */
package com.soltetec.qianliexianform.ui.activity

import com.soltetec.qianliexianform.http.ApiException
import com.soltetec.qianliexianform.http.ServerException
import io.reactivex.functions.Consumer

class LikeErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        ApiException.handleException(t)

        if (t is ServerException) {

        }
    }
}
