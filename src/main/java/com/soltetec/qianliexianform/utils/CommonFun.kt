package com.soltetec.qianliexianform.utils

import android.content.Context
import android.view.View

// Plain-function forms of extensions in CommonExt.kt, for the callers that use them so.

fun visible(view: View) = view.visible()

fun gone(view: View) = view.gone()

fun invisible(view: View) = view.invisible()

fun dp2Px(dp: Int): Int = dp.dp2Px()

fun checkIndexLegal(index: Int, list: List<*>?): Boolean = index.checkIndexLegal(list)

fun colorInt(context: Context?, colorId: Int): Int = context.colorInt(colorId)
