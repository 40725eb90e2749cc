/*
 * Fills a list row from a keyword suggestion by putting its subject into textView; it is
 * stateless, so one shared object serves all rows.
 */
package com.soltetec.qianliexianform.ui.activity

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.soltetec.qianliexianform.R
import com.soltetec.qianliexianform.model.SearchKeyword

object KeywordTextBinder: (BaseViewHolder, SearchKeyword) -> Unit {
    override fun invoke(holder: BaseViewHolder, item: SearchKeyword) {
        holder.setText(R.id.textView,item.subject)
    }
}
