package com.soltetec.qianliexianform.model

import java.util.ArrayList

/**
 * 关注/粉丝列表响应模型
 */
data class FollowResponse(
    val following: ArrayList<FollowUser>? = null,
    val follower: ArrayList<FollowUser>? = null
)
