/*
 * Writes debug messages to logcat, all under the one tag LogUtils.
 */
package com.soltetec.qianliexianform.utils

import android.util.Log

object LogUtils {
    fun logD(msg: String) {
        Log.d("LogUtils", msg)
    }
}
