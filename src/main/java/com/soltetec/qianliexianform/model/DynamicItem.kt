/*
 * Models one entry with user fields, a note, a Long dateline, an optional ReviewModel thread and
 * image lists.
 */
package com.soltetec.qianliexianform.model

import java.util.ArrayList

/**
 * year, day and both image lists are var, unlike the other fields.
 */
data class DynamicItem(
    val username: String? = null,
    val tid: String? = null,
    val uid: String? = null,
    val note: String? = null,
    val avatar: String? = null,
    var year: String? = null,
    var day: String? = null,
    val dateline: Long = 0,
    val thread: ReviewModel? = null,
    // 图片列表
    var images: ArrayList<ReviewModel.ImageModel>? = null,
    // 原图列表
    var originImages: ArrayList<String>? = null
)
