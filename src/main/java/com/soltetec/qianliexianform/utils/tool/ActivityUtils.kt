package com.soltetec.qianliexianform.utils.tool

import android.app.Activity

object ActivityUtils {
    /** The activities created and not yet destroyed, oldest first. */
    @JvmStatic
    fun getActivityList(): List<Activity> = Utils.activities.toList()
}
