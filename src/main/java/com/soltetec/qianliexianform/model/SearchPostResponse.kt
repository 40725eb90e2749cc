/*
 * Wraps one nullable ArrayList of ReviewModel, defaulting to null when not supplied.
 */
package com.soltetec.qianliexianform.model

import java.util.ArrayList

data class SearchPostResponse(
    val list: ArrayList<ReviewModel>? = null
)
