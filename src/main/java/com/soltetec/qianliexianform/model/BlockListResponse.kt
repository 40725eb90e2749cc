package com.soltetec.qianliexianform.model

import java.util.ArrayList

/**
 * 屏蔽用户列表响应模型
 */
data class BlockListResponse(
    val list: ArrayList<BlockUser>? = null
)
