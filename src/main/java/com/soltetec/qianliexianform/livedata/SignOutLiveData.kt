/*
 * Shares a single Boolean UnPeekLiveData across callers through the companion get().
 */
package com.soltetec.qianliexianform.livedata

import com.kunminx.architecture.ui.callback.UnPeekLiveDataV4 as UnPeekLiveData

class SignOutLiveData : UnPeekLiveData<Boolean>() {
    companion object {
        private var sInstance: SignOutLiveData? = null
        fun get(): SignOutLiveData {
            // The first call creates and caches the instance.
            return sInstance ?: SignOutLiveData().also { sInstance = it }
        }
    }
}
