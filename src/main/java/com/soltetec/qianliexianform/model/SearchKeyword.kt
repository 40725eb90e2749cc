package com.soltetec.qianliexianform.model

/**
 * subject and tid default to null independently; either can be missing without the other.
 */
data class SearchKeyword(
    val subject: String? = null,
    val tid: String? = null
) {
    /** The name the search screen reads. */
    val keyword: String? get() = subject
}
