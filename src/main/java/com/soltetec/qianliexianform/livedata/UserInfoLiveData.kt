/*
 * Shares a single UserInfoModel MutableLiveData so observers in different places see the same user
 * object.
 */
package com.soltetec.qianliexianform.livedata

import androidx.lifecycle.MutableLiveData

import com.soltetec.qianliexianform.model.UserInfoModel

class UserInfoLiveData : MutableLiveData<UserInfoModel>() {
    companion object {
        private var sInstance: UserInfoLiveData? = null
        fun get(): UserInfoLiveData {
            // Created on the first call, then reused.
            return sInstance ?: UserInfoLiveData().also { sInstance = it }
        }
    }
}
