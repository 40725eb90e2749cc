package com.soltetec.qianliexianform.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * Glide loads into an ImageView. The context argument is kept for the callers; Glide takes the
 * view's own, so a detached fragment's null context does no harm.
 */
object GlideUtils {
    private fun px(iv: ImageView, dp: Int): Int = (dp * iv.resources.displayMetrics.density).toInt()

    fun load(ctx: Context?, url: String?, iv: ImageView, placeholder: Int = 0) {
        Glide.with(iv).load(url).placeholder(placeholder).into(iv)
    }

    fun loadWithCorner(ctx: Context?, url: String?, iv: ImageView, radiusDp: Int) {
        Glide.with(iv).load(url).transform(CenterCrop(), RoundedCorners(px(iv, radiusDp).coerceAtLeast(1))).into(iv)
    }

    /** Like loadWithCorner, decoded at the image's own size when the post gives one. */
    fun loadWithCornerOriginSize(ctx: Context?, url: String?, iv: ImageView, radiusDp: Int, width: Int, height: Int) {
        val request = Glide.with(iv).load(url).transform(CenterCrop(), RoundedCorners(px(iv, radiusDp).coerceAtLeast(1)))
        (if (width > 0 && height > 0) request.override(width, height) else request).into(iv)
    }

    fun loadWithCircle(ctx: Context?, url: String?, iv: ImageView, sizeDp: Int, placeholder: Int) {
        Glide.with(iv).load(url).placeholder(placeholder).override(px(iv, sizeDp)).circleCrop().into(iv)
    }

    /** Memory cache at once, disk cache on a background thread (Glide refuses it on the main one). */
    fun clearImageAllCache(ctx: Context) {
        val glide = Glide.get(ctx)
        glide.clearMemory()
        Thread { glide.clearDiskCache() }.start()
    }
}
