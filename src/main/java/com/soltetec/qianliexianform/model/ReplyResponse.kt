/*
 * Pairs one optional ReviewModel with an optional mutable ArrayList of ReviewModel.
 */
package com.soltetec.qianliexianform.model

import java.util.ArrayList

data class ReplyResponse(
    val post: ReviewModel? = null,
    val quote_list: ArrayList<ReviewModel>? = null
)
