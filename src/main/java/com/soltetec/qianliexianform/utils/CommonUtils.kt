/*
 * A single object of shared helpers: they route a notification payload to a screen, set margins in
 * dp, map a rank tag to an icon, open a URL in a browser, capture a view as a bitmap, and convert
 * between dp and pixels. Unit conversions and screen sizes read display metrics from the
 * application object, so results follow the device's density and not a particular window's.
 * setMargin and the dp2Px extension build on dp2px, and the dp screen getters build on px2dp.
 */
package com.soltetec.qianliexianform.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

import com.soltetec.qianliexianform.MyApplication
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.ui.activity.ReviewDetailActivity

import kotlin.jvm.JvmStatic

object CommonUtils {
    /**
     * Only a bbstype of post does anything, opening ReviewDetailActivity with the tid entry; any
     * other type, or a missing one, is ignored.
     */
    fun dealNoticeOpen(context: Context, map: Map<String, String>) {
        val bbstype = map["bbstype"]
        val id = map["id"]
        val tid = map["tid"]
        when (bbstype) {
            "post" -> {//帖子
                ReviewDetailActivity.start(context, "", tid, null)
            }
            else -> {

            }
        }
    }

    /**
     * The inputs are in dp and are converted with dp2px; the view's layout params must already be
     * margin params, or the cast throws.
     */
    fun setMargin(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(dp2px(left.toFloat()), dp2px(top.toFloat()), dp2px(right.toFloat()), dp2px(bottom.toFloat()))
    }

    /**
     * Unknown or null tags fall back to the same icon as the first case.
     */
    fun getUserTag(tag: String?): Int {
        when (tag) {
            "新兵" -> {
                return R.mipmap.ic_tag_xinbing
            }
            "中尉" -> return R.mipmap.ic_tag_zhongwei
            "上尉" -> return R.mipmap.ic_tag_shangwei
            "少校" -> return R.mipmap.ic_tag_shaowei
            "中校" -> return R.mipmap.ic_tag_zhongxiao
            "上校" -> return R.mipmap.ic_tag_shangxiao
            "大校" -> return R.mipmap.ic_tag_daxiao
            "中士" -> return R.mipmap.ic_tag_zhongshi
            "下士" -> return R.mipmap.ic_tag_xiashi
            "上士" -> return R.mipmap.ic_tag_shangshi
            "下尉" -> return R.mipmap.ic_tag_xiawei
        }
        return R.mipmap.ic_tag_xinbing
    }

    /**
     * 调用手机浏览器
     */
    fun startBrowser(context: Context?, url: String) {
        // A null context returns without opening anything.
        if (context == null) {
            return
        }
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        // These defaults stay in place when the query returns no usable entry.
        var defaultBrowserPackageName = "com.android.browser"
        var defaultBrowserActivity = "com.android.browser.BrowserActivity"
        // Flag 0 returns every activity that can view the URL, not only default ones.
        val resolveInfoList = context.packageManager.queryIntentActivities(intent, 0)
        if (resolveInfoList.isNotEmpty()) {
            for (resolverInfo in resolveInfoList) {
                if (resolverInfo?.activityInfo == null) {
                    continue
                }
                val activityInfo = resolverInfo.activityInfo
                if (activityInfo.packageName == null || activityInfo.name == null) {
                    continue
                }
                // every valid entry is taken; the loop stops at the first known browser
                defaultBrowserPackageName = activityInfo.packageName
                defaultBrowserActivity = activityInfo.name
                when (defaultBrowserPackageName) {
                    "com.android.browser", "com.microsoft.emmx", "com.tencent.mtt", //qq
                    "com.android.chrome", "com.UCMobile", "org.mozilla.firefox" -> {
                        break
                    }
                }
            }
        }
        // Setting the class makes the intent explicit, so the chosen browser opens at once instead
        // of a picker; if no valid entry matched a known browser, the last valid entry is used.
        intent.setClassName(defaultBrowserPackageName, defaultBrowserActivity)
        // Starting a class that is not installed throws, so the catch retries with an implicit
        // VIEW intent wrapped in a chooser.
        try {
            context.startActivity(intent)
        } catch (exception: Exception) {
            val viewIntent = Intent()
            viewIntent.action = Intent.ACTION_VIEW
            viewIntent.data = Uri.parse(url)
            viewIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(Intent.createChooser(viewIntent, "请选择浏览器"))
        }

    }

    fun view2Bitmap(view: View?): Bitmap? {
        if (view == null) return null
        // The caller's cache settings are saved here and restored before returning.
        val cacheEnabled = view.isDrawingCacheEnabled
        val willNotCache = view.willNotCacheDrawing()
        view.isDrawingCacheEnabled = true
        view.setWillNotCacheDrawing(false)
        var drawingCache = view.drawingCache
        val bitmap: Bitmap
        // A usable cache is turned into the result directly.
        if (null != drawingCache && !drawingCache.isRecycled) {
            bitmap = Bitmap.createBitmap(drawingCache)
        } else {
            // Measuring with UNSPECIFIED lets a view that was never laid out take its natural
            // size, placed at the origin.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            view.buildDrawingCache()
            drawingCache = view.drawingCache
            if (null != drawingCache && !drawingCache.isRecycled) {
                bitmap = Bitmap.createBitmap(drawingCache)
            } else {
                // As a last resort the view is drawn into a new RGB_565 bitmap, a format with no
                // alpha channel.
                bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.RGB_565)
                val canvas = Canvas(bitmap)
                view.draw(canvas)
            }
        }
        view.setWillNotCacheDrawing(willNotCache)
        view.isDrawingCacheEnabled = cacheEnabled
        return bitmap
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    @JvmStatic
    fun dp2px(dpVal: Float): Int {
        // applyDimension multiplies by the density and toInt truncates, so 10 dp at density 2.75
        // gives 27.5 and then 27.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, MyApplication.context.resources.displayMetrics).toInt()
    }

    /**
     * 获取屏幕宽 px
     */
    @JvmStatic
    fun getScreenWidth(): Int {
        return MyApplication.context.resources.displayMetrics.widthPixels

    }

    /**
     * 获取屏幕宽 dp
     */
    @JvmStatic
    fun getScreenWidthDP(): Int {
        // The pixel width is converted to dp through px2dp.
        return px2dp(MyApplication.context.resources.displayMetrics.widthPixels)
    }

    /**
     * 获取屏幕高 px
     */
    @JvmStatic
    fun getScreenHeight(): Int {
        return MyApplication.context.resources.displayMetrics.heightPixels
    }

    /**
     * 获取屏幕高 dp
     */
    @JvmStatic
    fun getScreenHeightDP(): Int {
        return px2dp(MyApplication.context.resources.displayMetrics.heightPixels)
    }

    /**
     * Rounds to the nearest dp by adding 0.5 before truncating, so 1080 px at density 3 gives
     * 360.5 and then 360; the density comes from MyApplication.instance, not
     * MyApplication.context.
     */
    fun px2dp(px: Int): Int {
        val scale = MyApplication.instance.resources.displayMetrics.density
        return (px / scale + 0.5f).toInt()
    }
}
