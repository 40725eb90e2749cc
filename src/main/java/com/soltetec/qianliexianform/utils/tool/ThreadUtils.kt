package com.soltetec.qianliexianform.utils.tool

import android.os.Handler
import android.os.Looper

object ThreadUtils {
    /** Runs at once on the main thread, else posts to it. */
    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else Handler(Looper.getMainLooper()).post(runnable)
    }
}
