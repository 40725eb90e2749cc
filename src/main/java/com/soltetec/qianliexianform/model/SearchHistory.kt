package com.soltetec.qianliexianform.model

/**
 * Every property has a default, so Kotlin also generates a no-argument JVM constructor.
 */
data class SearchHistory(
    val id: String? = null,
    val keywords: String? = null
) {
    /** The name the search screen reads. */
    val keyword: String? get() = keywords
}
