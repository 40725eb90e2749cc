/*
 * Small extension helpers for UI code: they toggle view visibility, build and start activity
 * intents, turn color resource ids into color ints, style TextView text through SpanUtils, adjust
 * RecyclerView grids and animations, and pass parameter maps to HttpRequest.post. Several helpers
 * that take a color resource id resolve it through MyApplication.context rather than a caller's
 * context. The functions keep no state of their own, and each can be called on its own in any
 * order.
 */
package com.soltetec.qianliexianform.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.soltetec.qianliexianform.MyApplication
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.http.HttpRequest

import io.reactivex.Observable

import retrofit2.Call

fun View.visible() {
    this.visibility = View.VISIBLE
}

/**
 * Chooses only between VISIBLE and GONE; INVISIBLE, which keeps the view's space, is reached
 * through invisible().
 */
fun View.visibleOrGone(visible: Boolean) {
    if (visible) {
        this.visibility = View.VISIBLE
    } else {
        this.visibility = View.GONE
    }
}

fun View.gone() {
    this.visibility = View.GONE
}

fun View.invisible() {
    this.visibility = View.INVISIBLE
}

/**
 * Opens activity T with no extras, building the intent with intentOf and this context as the
 * source.
 */
inline fun <reified T : Any> Context.starter() {
    startActivity(intentOf<T>(this))
}


/**
 * True only for 0 <= index < size; a null list counts as size 0, so every index fails, and 3 on a
 * three-item list is also false.
 */
fun Int.checkIndexLegal(list: List<*>?): Boolean {
    return this >= 0 && this < (list?.size ?: 0)
}

/**
 * Wraps this map with HttpRequest.post and the optional lifecycle owner, and returns the
 * Observable from asRequest().
 */
fun HashMap<String, out Any?>.request(lifecycleOwner: LifecycleOwner? = null): Observable<String> {
    return HttpRequest.post(this, lifecycleOwner).asRequest()
}

/**
 * Returns the parameters that HttpRequest.post builds from this map, cast back to a map with
 * non-null values without any runtime check on those values.
 */
fun HashMap<String, Any>.param(lifecycleOwner: LifecycleOwner? = null): HashMap<String, Any> {
    @Suppress("UNCHECKED_CAST")
    return HttpRequest.post(this, lifecycleOwner).getParams() as HashMap<String, Any>
}

/**
 * Wraps the map the same way as request() but with no lifecycle owner, and returns the Retrofit
 * Call from request() for the caller to execute or enqueue.
 */
fun HashMap<String, Any>.callRequest(): Call<String> {
    return HttpRequest.post(this, null).request()
}

/**
 * Pads to two digits for values below 10, so 7 gives 07 while 12 stays 12; negative values also
 * get the leading zero.
 */
fun Int.format2(): String {
    return if (this < 10) {
        "0$this"
    } else {
        this.toString()
    }
}

/**
 * A null context yields 0 instead of a resolved color, so the caller gets a fully transparent
 * color int and no exception.
 */
fun Context?.colorInt(colorId: Int): Int {
    return if (this == null) 0
    else ContextCompat.getColor(this, colorId)
}

/**
 * Turns the adapter's three-argument item listener into a callback that receives the item at the
 * clicked position and that position.
 */
fun <T> BaseQuickAdapter<T, BaseViewHolder>.itemClick(click: ((T, Int) -> Unit)) {
    this.setOnItemClickListener { _, _, position ->
        click(this.getItem(position), position)
    }
}

/**
 * Resolves through MyApplication.context, so it can run where no view or activity is at hand.
 */
fun colorInt(colorId: Int): Int {
    return ContextCompat.getColor(MyApplication.context, colorId)
}

/**
 * The pairs are packed with bundleOf, which accepts only value types a Bundle can hold and throws
 * for any other.
 */
@SuppressLint("NewApi")
inline fun <reified T : Any> intentOf(context: Context?, vararg pairs: Pair<String, Any?>): Intent = Intent(context, T::class.java).apply {
    putExtras(bundleOf(*pairs))
}

inline fun <reified T : Any> intentOf(context: Context?): Intent = Intent(context, T::class.java)

/**
 * attachToRoot is false, so the inflated view takes its layout params from this parent but is not
 * added to it, and the caller adds it.
 */
fun ViewGroup.layoutInflate(@LayoutRes layoutResId: Int): View {
    return LayoutInflater.from(this.context).inflate(layoutResId, this, false)
}

/**
 * Converts through CommonUtils.dp2px, which truncates rather than rounds.
 */
fun Int.dp2Px(): Int {
    return CommonUtils.dp2px(this.toFloat())
}

/**
 * Replaces the text with one bold, shadowed span; textColor here is a color resource id, resolved
 * through the application context.
 */
fun TextView.textShadow(text: String, textSize: Int = 12, textColor: Int = R.color.white) {
    SpanUtils.with(this)
            .append(text)
            .setFontSize(textSize, true)
            .setForegroundColor(ContextCompat.getColor(MyApplication.context, textColor))
            .setTypeface(Typeface.DEFAULT_BOLD)
            .setShadow(3F, 0F, 4F, Color.parseColor("#80000000"))
            .create()
}

/**
 * Applies the same styling as textShadow, but textColor is an already resolved color int that
 * defaults to white through colorInt.
 */
fun TextView.textShadowColor(text: String, textSize: Int = 12, textColor: Int = colorInt(R.color.white)) {
    SpanUtils.with(this)
            .append(text)
            .setFontSize(textSize, true)
            .setForegroundColor(textColor)
            .setTypeface(Typeface.DEFAULT_BOLD)
            .setShadow(3F, 0F, 4F, Color.parseColor("#80000000"))
            .create()
}

/**
 * Turning off change animations stops the cross-fade that DefaultItemAnimator plays on item-change
 * notifications; other animator types are left as they are.
 */
fun RecyclerView.disableRefreshAnimation() {
    val animator = this.itemAnimator
    if (animator is DefaultItemAnimator) {
        animator.supportsChangeAnimations = false
    }
}

/**
 * color is passed straight through as a resolved color int. The addText overloads below take a
 * resource id or a hex string instead.
 */
fun SpanUtils.addTextWithColor(text: String, sizeSp: Int, color: Int): SpanUtils {
    this.append(text).setFontSize(sizeSp, true).setForegroundColor(color)
    return this
}

/**
 * colorId is a resource id resolved through MyApplication.context; the same builder is returned so
 * calls can be chained.
 */
fun SpanUtils.addText(text: String, sizeSp: Int, colorId: Int): SpanUtils {
    this.append(text).setFontSize(sizeSp, true).setForegroundColor(ContextCompat.getColor(MyApplication.context, colorId))
    return this
}

/**
 * colorHex goes to Color.parseColor, which throws IllegalArgumentException for a string it cannot
 * parse.
 */
fun SpanUtils.addText(text: String, sizeSp: Int, colorHex: String): SpanUtils {
    this.append(text).setFontSize(sizeSp, true).setForegroundColor(Color.parseColor(colorHex))
    return this
}

fun TextView.textColor(colorId: Int) {
    this.setTextColor(ContextCompat.getColor(MyApplication.context, colorId))
}


/**
 * Only a GridLayoutManager gets the new span count; the adapter refresh, skipped when adapter is
 * null, makes every row bind and lay out again under that count.
 */
fun RecyclerView.resetSpanCount(adapter: BaseQuickAdapter<*, BaseViewHolder>?, spanCount: Int) {
    val manager = this.layoutManager
    if (manager is GridLayoutManager) {
        manager.spanCount = spanCount
    }
    adapter?.notifyDataSetChanged()
}

/**
 * Reads the width from this context's resources, unlike CommonUtils.getScreenWidth, which goes
 * through the application context.
 */
fun Context.getScreenWidth(): Int {
    return resources.displayMetrics.widthPixels
}

fun Context.getScreenHeight(): Int {
    return resources.displayMetrics.heightPixels
}

/**
 * color is a resource id by default; the bar fits the system windows and has autoDarkModeEnable
 * turned on.
 */
fun Activity.initImmersionBar(color: Int = R.color.mainColor) {
    ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .autoDarkModeEnable(true)
            .statusBarColor(color).init()
}
