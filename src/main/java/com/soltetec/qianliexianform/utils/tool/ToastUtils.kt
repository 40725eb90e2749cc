package com.soltetec.qianliexianform.utils.tool

import android.widget.Toast

object ToastUtils {
    /** Shows a short toast from any thread. */
    fun showShort(text: CharSequence?) {
        ThreadUtils.runOnUiThread { Toast.makeText(Utils.app, text ?: "", Toast.LENGTH_SHORT).show() }
    }
}
