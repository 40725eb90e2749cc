package com.soltetec.qianliexianform.model

/**
 * 屏蔽用户信息实体类
 */
data class BlockUser(
    val uid: String? = null,
    val avatar: String? = null,
    val username: String? = null
)
