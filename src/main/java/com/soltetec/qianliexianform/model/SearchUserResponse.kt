/*
 * Wraps one nullable ArrayList of FollowUser, defaulting to null when not supplied.
 */
package com.soltetec.qianliexianform.model

import java.util.ArrayList

data class SearchUserResponse(
    val list: ArrayList<FollowUser>? = null
)
