/*
 * Builds styled text one piece at a time. append records where the piece starts, each setter spans
 * from there to the current end, and create() hands the builder to the TextView.
 */
package com.soltetec.qianliexianform.utils

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.MetricAffectingSpan
import android.text.style.StyleSpan
import android.widget.TextView

/**
 * Builds styled text for a TextView: each setter styles the text appended last; create() puts
 * the result into the view.
 */
class SpanUtils private constructor(private val view: TextView) {
    private val builder = SpannableStringBuilder()
    /**
     * Start index of the last appended piece. Setters style only from here, so each must follow
     * the append it styles.
     */
    private var start = 0

    fun append(text: CharSequence): SpanUtils {
        start = builder.length
        builder.append(text)
        return this
    }

    /**
     * EXCLUSIVE_EXCLUSIVE keeps the span from growing over text appended later.
     */
    private fun span(what: Any): SpanUtils {
        builder.setSpan(what, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /**
     * A true isSp makes AbsoluteSizeSpan read size as device-independent pixels; false means
     * physical pixels.
     */
    fun setFontSize(size: Int, isSp: Boolean): SpanUtils = span(AbsoluteSizeSpan(size, isSp))

    fun setForegroundColor(color: Int): SpanUtils = span(ForegroundColorSpan(color))

    fun setBold(): SpanUtils = span(StyleSpan(Typeface.BOLD))

    /**
     * A MetricAffectingSpan, so the typeface changes measuring as well as drawing and the glyph
     * widths match the face drawn.
     */
    fun setTypeface(typeface: Typeface): SpanUtils = span(object : MetricAffectingSpan() {
        override fun updateMeasureState(paint: TextPaint) {
            paint.typeface = typeface
        }

        override fun updateDrawState(paint: TextPaint) {
            paint.typeface = typeface
        }
    })

    /**
     * A drawing-only style, since a shadow does not change how the text measures.
     */
    fun setShadow(radius: Float, dx: Float, dy: Float, color: Int): SpanUtils = span(object : CharacterStyle() {
        override fun updateDrawState(paint: TextPaint) {
            paint.setShadowLayer(radius, dx, dy, color)
        }
    })

    /** Also makes the view follow links, so the span gets its taps. */
    fun setClickSpan(clickSpan: ClickableSpan): SpanUtils {
        view.movementMethod = LinkMovementMethod.getInstance()
        return span(clickSpan)
    }

    /**
     * Call this last; nothing reaches the view before it runs.
     */
    fun create() {
        view.text = builder
    }

    companion object {
        /**
         * JvmStatic lets Java call SpanUtils.with directly.
         */
        @JvmStatic
        fun with(view: TextView): SpanUtils = SpanUtils(view)
    }
}
