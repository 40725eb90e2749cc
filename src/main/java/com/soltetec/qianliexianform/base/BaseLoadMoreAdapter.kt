/*
 * Base quick adapter that switches on the library's load-more, up-fetch and drag modules by
 * implementing their interfaces. It exposes the load-more module under the shorter name loadMore.
 */
package com.soltetec.qianliexianform.base

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.module.UpFetchModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseLoadMoreAdapter<T, VH : BaseViewHolder>(private val layoutResId: Int, data: MutableList<T>? = null) :
    BaseQuickAdapter<T, VH>(layoutResId, data), LoadMoreModule, UpFetchModule, DraggableModule {
    val loadMore: BaseLoadMoreModule
        get() = loadMoreModule
}
