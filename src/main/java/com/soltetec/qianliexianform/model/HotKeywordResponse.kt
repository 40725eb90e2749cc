/*
 * Wraps an optional SearchHistory list, null rather than empty by default.
 */
package com.soltetec.qianliexianform.model

data class HotKeywordResponse(
    val list: ArrayList<SearchHistory>? = null
)
