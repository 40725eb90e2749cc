/*
 * Shares a single Int-valued UnPeekLiveData across callers through a lazily built companion
 * instance.
 */
package com.soltetec.qianliexianform.livedata

import com.kunminx.architecture.ui.callback.UnPeekLiveDataV4 as UnPeekLiveData

class BlockUserLiveData : UnPeekLiveData<Int>() {
    companion object {
        private var sInstance: BlockUserLiveData? = null
        fun get(): BlockUserLiveData {
            // The first call creates and caches the instance, and later calls return that same
            // object.
            return sInstance ?: BlockUserLiveData().also { sInstance = it }
        }
    }
}
