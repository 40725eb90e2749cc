/*
 * Follow button built as a compound view: it inflates follow_layout into itself and keeps
 * references to its layout, icon and text children. setFollow restyles those children for one of
 * several follow states. The init block inflates the layout and fills the lateinit fields during
 * construction, so they are set before any setFollow call.
 */
package com.soltetec.qianliexianform.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.utils.CommonUtils
import com.soltetec.qianliexianform.utils.gone
import com.soltetec.qianliexianform.utils.textColor
import com.soltetec.qianliexianform.utils.visible

class FollowBtnTextView@JvmOverloads constructor(context: Context, attrs: AttributeSet?=null,
                          defStyleAttr: Int=0) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var linearLayout: LinearLayout
    private lateinit var textView: TextView
    private lateinit var imageView: ImageView


    init {
        // Passing this as the root attaches the inflated layout directly to this FrameLayout, so
        // the returned view is searched for the children.
        val view= LayoutInflater.from(context).inflate(R.layout.follow_layout, this)
        initView(view)
    }

    /**
     * special takes precedence over mutual: setFollow(-1, true) shows the special style. Otherwise
     * -1 gives the filled, icon-less style with white text. Every other value gives the outlined
     * style with the icon. 0 and unknown values such as 2 show the same label.
     */
    fun setFollow(mutual: Int, special: Boolean) {
        // Each branch sets visibility, colour, margin, background and text, so a later call fully
        // replaces whatever an earlier call set.
        if (special) {
            imageView.visible()
            textView.textColor(R.color.mainColor)
            CommonUtils.setMargin(textView, 0,0,10,0)
            linearLayout.setBackgroundResource(R.drawable.main_color_16corner_borner_shape)
            textView.text = "特别关注"
        } else when (mutual) {
            -1 -> {
                imageView.gone()
                textView.text = "关注"
                textView.textColor(R.color.white)
                // Only this branch uses 12 on both sides, because the icon is hidden. Every branch
                // with a visible icon uses 0,0,10,0 instead.
                CommonUtils.setMargin(textView, 12,0,12,0)
                linearLayout.setBackgroundResource(R.drawable.main_color_16corner_shape)
            }
            0 -> {
                imageView.visible()
                textView.textColor(R.color.mainColor)
                textView.text = "已关注"
                CommonUtils.setMargin(textView, 0,0,10,0)
                linearLayout.setBackgroundResource(R.drawable.main_color_16corner_borner_shape)
            }
            1 -> {
                imageView.visible()
                textView.textColor(R.color.mainColor)
                textView.text = "相互关注"
                CommonUtils.setMargin(textView, 0,0,10,0)
                linearLayout.setBackgroundResource(R.drawable.main_color_16corner_borner_shape)
            }
            else ->{
                imageView.visible()
                textView.text = "已关注"
                textView.textColor(R.color.mainColor)
                CommonUtils.setMargin(textView, 0,0,10,0)
                linearLayout.setBackgroundResource(R.drawable.main_color_16corner_borner_shape)
            }

        }
    }
    /**
     * The ids must match the children in follow_layout, because the lateinit fields are read
     * without checks in setFollow.
     */
    private fun initView(view: View) {
        linearLayout=view.findViewById(R.id.linearLayout)
        imageView=view.findViewById(R.id.imageView)
        textView=view.findViewById(R.id.textView)
    }

}
