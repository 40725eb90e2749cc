/*
 * Multi-type adapter set up entirely through constructor arguments: type maps an item to its view
 * type, and bind fills every holder.
 */
package com.soltetec.qianliexianform.base

import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CommMultiBaseAdapter<T>(
    val bind: (holder: BaseViewHolder, entity: T) -> Unit,
    val type: (entity: T) -> Int, typePair: MutableList<Pair<Int, Int>>
) : BaseLoadmoreDelegateMultiAdapter<T, BaseViewHolder>() {
    init {
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<T>() {
            override fun getItemType(data: List<T>, position: Int): Int {
                return type(data[position])
            }
        })
        // Each pair is (item type, layout resource id). A type returned by type() that has no pair
        // here has no registered layout.
        typePair.forEach {
            getMultiTypeDelegate()!!.addItemType(it.first, it.second)
        }
    }
    override fun convert(holder: BaseViewHolder, item: T) {
        bind(holder, item)
    }
}
