package com.soltetec.qianliexianform.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.soltetec.qianliexianform.R

/**
 * A user's round avatar. Without a picture, or when it fails to load, the first character of the
 * name stands in its place on a round background (the gray avatar when there is no name either).
 */
class UserAvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val ivAvatar: ImageView
    private val tvName: TextView

    init {
        inflate(context, R.layout.user_avatar_view, this)
        ivAvatar = findViewById<ImageView>(R.id.ivAvatars)!!
        tvName = findViewById<TextView>(R.id.tvNameAvatar)!!
    }

    /** A blank url fails at once, as a broken one does later: the name's first character shows. */
    fun setAvatar(avatar: String?, name: String?) {
        tvName.text = name?.take(1)
        showName(false)
        Glide.with(this).load(avatar?.ifBlank { null }).placeholder(R.mipmap.ic_gray_avatar).circleCrop()
            .into(object : DrawableImageViewTarget(ivAvatar) {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    showName(!name.isNullOrBlank())
                }
            })
    }

    fun setAvatar(@DrawableRes resId: Int, name: String) {
        tvName.text = name.take(1)
        Glide.with(this).clear(ivAvatar)
        ivAvatar.setImageResource(resId)
        showName(false)
    }

    private fun showName(show: Boolean) {
        tvName.visibility = if (show) VISIBLE else GONE
        ivAvatar.visibility = if (show) INVISIBLE else VISIBLE
    }
}
