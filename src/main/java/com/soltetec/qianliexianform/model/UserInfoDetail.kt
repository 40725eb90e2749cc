/*
 * Holds nullable identity strings and a nullable GroupInfo beside four Int counts that default to
 * zero.
 */
package com.soltetec.qianliexianform.model

data class UserInfoDetail(
    val uid: String? = null,
    val username: String? = null,
    val avatar: String? = null,
    val followed: Int = 0,
    val mutual: Int = 0,
    val follower: Int = 0,
    val following: Int = 0,
    val group: GroupInfo? = null
)
