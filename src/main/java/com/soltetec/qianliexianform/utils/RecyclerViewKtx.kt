/*
 * Extension helpers that set up a RecyclerView in chained calls. linear and grid install a layout
 * manager, the decoration helpers add spacing, and setup builds a BaseAdapter, runs the caller's
 * block on it, then attaches it. Both decoration helpers use the view's tag as a shared added-once
 * flag.
 */
package com.soltetec.qianliexianform.utils

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soltetec.qianliexianform.base.BaseAdapter

fun RecyclerView.linear(
    orientation: Int = LinearLayoutManager.VERTICAL,
    reverseLayout: Boolean = false
): RecyclerView {
    layoutManager = LinearLayoutManager(context, orientation, reverseLayout)
    (itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations=false
    return this
}
fun RecyclerView.grid(
    spanCount: Int = 1,
    orientation: Int = LinearLayoutManager.VERTICAL,
    reverseLayout: Boolean = false
): RecyclerView {
    layoutManager = GridLayoutManager(context, spanCount, orientation, reverseLayout)
    (itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations=false
    return this
}

fun RecyclerView.gridDecoration(
    spanCount: Int,
    space: Int,
    includeEdge: Boolean = true
): RecyclerView {
    // the tag marks that a decoration was already added
    if (tag == null) {
        addItemDecoration(GridSpacingItemDecoration(spanCount, space, includeEdge))
        // Any non-null tag, whether set by either decoration helper or elsewhere, blocks later
        // decorations on this view.
        tag="added"
    }
    return this
}

fun RecyclerView.linearDecoration(
    space: Int,
    includeEdge: Boolean = true,
    orientation: Int = LinearLayoutManager.VERTICAL
): RecyclerView {
    // the tag marks that a decoration was already added
    if (tag == null) {
        addItemDecoration(LinearItemDecoration(orientation, space, includeEdge))
        tag="added"
    }
    return this
}

fun <T> RecyclerView.setup(
    resId: Int,
    data: MutableList<T>? = null,
    block: BaseAdapter<T>.(RecyclerView) -> Unit
): BaseAdapter<T> =
    BaseAdapter<T>(resId, data).also {
        // The block runs before assignment, so the view first binds an adapter that is already
        // configured.
        it.block(this)
        adapter = it
    }
