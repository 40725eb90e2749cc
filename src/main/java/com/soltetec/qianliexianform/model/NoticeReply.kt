/*
 * Bundles text, author, id and avatar strings with an optional ReviewModel; every field but
 * dateline may be null.
 */
package com.soltetec.qianliexianform.model

data class NoticeReply(
    val subject: String? = null,
    val content: String? = null,
    val author: String? = null,
    val member_username: String? = null,
    val from_idtype: String? = null,
    val tid: String? = null,
    val avatar: String? = null,
    val dateline: Long = 0L,
    val post: ReviewModel? = null
)
