/*
 * Fills a list row from a search-history item by putting its keywords into the row's textView; it
 * holds no state, so one shared object serves every row.
 */
package com.soltetec.qianliexianform.ui.activity

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.model.SearchHistory

object HistoryTextBinder: (BaseViewHolder, SearchHistory) -> Unit {
    override fun invoke(holder: BaseViewHolder, item: SearchHistory) {
        holder.setText(R.id.textView,item.keywords)
    }
}
