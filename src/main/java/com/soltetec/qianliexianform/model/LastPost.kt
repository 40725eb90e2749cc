/*
 * Pairs a nullable subject with a nullable author username, both defaulting to null.
 */
package com.soltetec.qianliexianform.model

data class LastPost(
    val subject: String? = null,
    val authorusername: String? = null
)
