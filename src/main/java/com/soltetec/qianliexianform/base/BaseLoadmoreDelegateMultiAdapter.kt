/*
 * Multi-type delegate adapter base that enables the library's load-more and up-fetch modules
 * through their interfaces. It does not add drag support.
 */
package com.soltetec.qianliexianform.base

import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.module.UpFetchModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseLoadmoreDelegateMultiAdapter<T, VH : BaseViewHolder>(data: MutableList<T>? = null) :
    BaseDelegateMultiAdapter<T, VH>(data), LoadMoreModule, UpFetchModule {
}
