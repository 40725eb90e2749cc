/*
 * Shares a single Boolean MutableLiveData across callers through the companion get().
 */
package com.soltetec.qianliexianform.livedata

import androidx.lifecycle.MutableLiveData

class CloseDrawerLiveData : MutableLiveData<Boolean>() {
    companion object {
        private var sInstance: CloseDrawerLiveData? = null
        fun get(): CloseDrawerLiveData {
            // Created on the first call, then reused.
            return sInstance ?: CloseDrawerLiveData().also { sInstance = it }
        }
    }
}
