/*
 * Groups ForumSection children under an Int fid, unlike ForumSection's String fid.
 */
package com.soltetec.qianliexianform.model

data class ForumItem(
    val fid: Int = 0,
    val name: String? = null,
    val forumlist: ArrayList<ForumSection>? = null
)
