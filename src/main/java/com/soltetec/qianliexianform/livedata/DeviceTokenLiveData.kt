/*
 * Keeps one String MutableLiveData that every get() caller shares, so observers registered by
 * different callers see the same value.
 */
package com.soltetec.qianliexianform.livedata

import androidx.lifecycle.MutableLiveData

/**
 * 设备令牌变化的LiveData
 */
class DeviceTokenLiveData : MutableLiveData<String>() {
    companion object {
        private var sInstance: DeviceTokenLiveData? = null
        fun get(): DeviceTokenLiveData {
            // Created lazily on the first call.
            return sInstance ?: DeviceTokenLiveData().also { sInstance = it }
        }
    }
}
