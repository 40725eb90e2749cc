/*
 * Reads device identifiers; getAndroidID goes through Utils.app, so it needs Utils.init to have
 * run first.
 */
package com.soltetec.qianliexianform.utils

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import com.soltetec.qianliexianform.utils.tool.Utils

object DeviceUtils {
    /** The device's Android ID; "" when it has none. */
    @SuppressLint("HardwareIds")
    fun getAndroidID(): String =
        Settings.Secure.getString(Utils.app.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * Read from the build constants, so it needs no context.
     */
    fun getDeviceBrand(): String = Build.BRAND
}
