/*
 * A single-layout list adapter that takes its binding and click handling as lambdas instead of
 * subclass overrides. convert hands each item to the stored onBind block. Each onItem setter
 * stores its block and registers a library listener that calls the block with the position and
 * view.
 */
package com.soltetec.qianliexianform.base

import android.view.View
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

open class BaseAdapter<T>(layoutResId: Int, data: MutableList<T>?) :
    BaseLoadMoreAdapter<T, BaseViewHolder>(layoutResId, data), DraggableModule {

    private var onBind: ((holder: BaseViewHolder, entity: T) -> Unit)? = null
    private var onItemClick: ((position: Int, view: View) -> Unit)? = null
    private var onItemLongClick: ((position: Int, view: View) -> Unit)? = null
    private var onItemChildClick: ((position: Int, view: View) -> Unit)? = null

    /**
     * If onBind was never called, items are shown without being bound.
     */
    override fun convert(holder: BaseViewHolder, item: T) {
        onBind?.invoke(holder, item)
    }

    fun onBind(block: (holder: BaseViewHolder, entity: T) -> Unit) {
        onBind = block
    }

    fun onItemClick(block: (position: Int, view: View) -> Unit) {
        onItemClick = block
        setOnItemClickListener { _, view, position ->
            onItemClick?.invoke(position, view)
        }
    }

    fun onItemLongClick(block: (position: Int, view: View) -> Unit) {
        onItemLongClick = block
        setOnItemLongClickListener { _, view, position ->
            onItemLongClick?.invoke(position, view)
            // This answers true for every long press, so each one is reported as handled.
            true
        }
    }

    fun onItemChildClick(block: (position: Int, view: View) -> Unit) {
        onItemChildClick = block
        setOnItemChildClickListener { _, view, position ->
            onItemChildClick?.invoke(position, view)
        }
    }
}
