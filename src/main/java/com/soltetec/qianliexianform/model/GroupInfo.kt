/*
 * Carries one optional grouptitle string, null unless supplied.
 */
package com.soltetec.qianliexianform.model

data class GroupInfo(
    val grouptitle: String? = null
)
