/*
 * Holds one user's follow data; every property defaults to null or zero, and only follow,
 * followed, mutual and specialfollow can change after construction.
 */
package com.soltetec.qianliexianform.model

data class FollowUser(
    val uid: String? = null,
    val username: String? = null,
    val followuid: String? = null,
    val fusername: String? = null,
    val follow_avatar: String? = null,
    val avatar: String? = null,
    val recentnote: String? = null,
    val follow_follower_count: Int = 0,
    val extcredits1: Int = 0,
    val extcredits2: Int = 0,
    var follow: Int = 0,
    var followed: Int = 0,
    var mutual: Int = 0,
    val profile: UserInfoModel? = null,
    var specialfollow: HashMap<String,String>?= null
)
