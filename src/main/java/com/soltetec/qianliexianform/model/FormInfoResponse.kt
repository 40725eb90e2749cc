/*
 * Wraps one optional ForumSection that stays null unless supplied.
 */
package com.soltetec.qianliexianform.model

data class FormInfoResponse(
    val forum: ForumSection? = null
)
