/*
 * Holds app-wide constants: agreement and privacy page addresses and a thumbnail directory.
 */
package com.soltetec.qianliexianform.utils

import com.soltetec.qianliexianform.MyApplication

object AppConstant {
    var CLICK_EVENT_JS = ""
    /**
     * Read once when the object first initializes; null when external cache storage is
     * unavailable.
     */
    val DIR_THUMB: String? = MyApplication.context.externalCacheDir?.path

    const val AGREEMENT_URL = "https://www.forum-app.example/user_agreement.html"
    const val PRIVACY_URL = "https://www.forum-app.example/privacy_policy.html"
}
