/*
 * Keeps forum data, a push flag and a first-open flag in SPStaticUtils storage. Both flags read
 * true until saved, and saveFirstOpen can only write false.
 */
package com.soltetec.qianliexianform.utils

import com.soltetec.qianliexianform.utils.tool.SPStaticUtils

object SettingManager {
    private const val FORUM_DATA = "forum_data"
    private const val PUSH = "push"
    private const val FIRST_OPEN = "first_open"

    fun saveForumData(data: String) = SPStaticUtils.put(FORUM_DATA, data)
    fun getForumData() = SPStaticUtils.getString(FORUM_DATA)

    fun savePush(push: Boolean) = SPStaticUtils.put(PUSH, push)
    fun isPush() = SPStaticUtils.getBoolean(PUSH, true)

    fun isFirstOpen() = SPStaticUtils.getBoolean(FIRST_OPEN, true)
    fun saveFirstOpen() = SPStaticUtils.put(FIRST_OPEN, false)
}
