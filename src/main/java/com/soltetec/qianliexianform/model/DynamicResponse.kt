package com.soltetec.qianliexianform.model

import java.util.ArrayList

/**
 * 动态列表响应模型
 */
data class DynamicResponse(val follow_list: ArrayList<DynamicItem>? = null)
