/*
 * Keeps the logged-in user's profile in memory and in SPStaticUtils storage under a single key, as
 * fastjson JSON. The first getInstance call loads and decodes the stored copy. The update methods
 * then write storage, the in-memory copy and UserInfoLiveData together, and deleteUserInfo clears
 * storage and memory. The profile lives in the companion, so every accessor reads the same value.
 */
package com.soltetec.qianliexianform.utils

import com.alibaba.fastjson.JSONObject
import com.soltetec.qianliexianform.livedata.UserInfoLiveData
import com.soltetec.qianliexianform.model.UserInfoModel
import com.soltetec.qianliexianform.utils.tool.SPStaticUtils

class UserDataHelper private constructor() {
    companion object {

        private const val USER_DATA = "user_data"
        /**
         * Created on the first getInstance call, and the stored profile is read only at that
         * point.
         */
        private var ourInstance: UserDataHelper? = null
        private var userInfo: UserInfoModel? = null
        @JvmStatic
        fun getInstance(): UserDataHelper {
            if (ourInstance == null) {

                // An empty string means nothing is stored, which leaves userInfo null and isLogin
                // false.
                val strInfo = SPStaticUtils.getString(USER_DATA, "")
                if (strInfo.isNotEmpty()) {
                    userInfo = JSONObject.parseObject(strInfo, UserInfoModel::class.java)
                    if (userInfo != null) {
                        // The timestamp query changes the avatar URL on each load, so URL-keyed
                        // image caches fetch it again. A stored one is replaced, not added to.
                        userInfo?.member_avatar =
                            userInfo?.member_avatar?.substringBefore("?version=") + "?version=" + System.currentTimeMillis()
                    }
                }
                ourInstance = UserDataHelper()
            }
            return ourInstance!!
        }

        val instance: UserDataHelper
            /**
             * Gives Java callers an instance() method.
             */
            @JvmName("instance") get() = getInstance()
    }

    val userInfo: UserInfoModel?
        get() = Companion.userInfo


    fun getUid(): String {
        // Falls back to an empty string when no one is logged in or the profile has no uid.
        val uid: String? =
            Companion.userInfo?.member_uid

        if (uid != null) {
            return uid
        }
        return ""
    }

    val isLogin: Boolean
        get() = Companion.userInfo != null

    // Some callers use these function forms of the two properties.
    @JvmName("isLoggedIn")
    fun isLogin() = isLogin

    @JvmName("currentUserInfo")
    fun getUserInfo() = userInfo

   fun updateUserInfo(userInfo: UserInfoModel) {
       // postValue hands the value to the main thread later, so this may be called from any
       // thread, and observers can see it after the method returns.
       UserInfoLiveData.get().postValue(userInfo)
       SPStaticUtils.put(USER_DATA, JSONObject.toJSONString(userInfo))
       Companion.userInfo = userInfo
    }

    fun updateAvatar(avatar: String?){
        if (userInfo != null) {
            // The caller passes the bare URL. Appending the current time, as the load path does,
            // makes image caches fetch the new avatar.
            userInfo?.member_avatar = avatar + "?version=" + System.currentTimeMillis()
            SPStaticUtils.put(USER_DATA, JSONObject.toJSONString(userInfo))
            // setValue, unlike updateUserInfo's postValue, must run on the main thread and
            // notifies observers at once.
            UserInfoLiveData.get().value = userInfo!!
        }
    }

    fun updateNickname(nickname: String?){
        if (userInfo != null) {
            userInfo?.member_username = nickname
            SPStaticUtils.put(USER_DATA, JSONObject.toJSONString(userInfo))
            UserInfoLiveData.get().value = userInfo!!
        }
    }

    fun deleteUserInfo(){
        // isLogin turns false afterwards, while the singleton instance itself stays in place.
        SPStaticUtils.remove(USER_DATA)
        Companion.userInfo = null
    }
}
