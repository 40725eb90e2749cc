/*
 * Describes a forum section with text, post counts and lastpost; only viewType is var, so it can
 * be set after construction.
 */
package com.soltetec.qianliexianform.model

data class ForumSection(
    val name: String? = null,
    val fid: String? = null,
    val description: String? = null,
    val rules: String? = null,
    val icon: String? = null,
    val threads: Int = 0,
    val posts: Int = 0,
    val todayposts: Int = 0,
    var viewType: Int = 0,
    val lastpost: LastPost? = null
)
