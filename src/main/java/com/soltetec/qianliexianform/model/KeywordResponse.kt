/*
 * Wraps an optional SearchKeyword list, null rather than empty by default.
 */
package com.soltetec.qianliexianform.model

data class KeywordResponse(
    val list: ArrayList<SearchKeyword>? = null
)
