/*
 * Builds a suspend lambda that, when launched in a scope, opens the fragment's image viewer at
 * position.
 */
package com.soltetec.qianliexianform.ui.activity

import kotlinx.coroutines.CoroutineScope

internal fun showImageOnClick(fragment: ReviewDetailActivity.ReviewFragment, images: List<String>, position: Int): suspend CoroutineScope.() -> Unit = {
    fragment.toImageShow(images, position)
}
