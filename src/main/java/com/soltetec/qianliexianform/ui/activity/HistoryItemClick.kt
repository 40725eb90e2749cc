/*
 * Tapping a history row copies its keywords into the search box and runs a search with them.
 */
package com.soltetec.qianliexianform.ui.activity

import android.view.View

import com.soltetec.qianliexianform.base.BaseAdapter
import com.soltetec.qianliexianform.model.SearchHistory

class HistoryItemClick(private val adapter:BaseAdapter<SearchHistory>,private val activity:SearchActivity):
    (Int, View) -> Unit {
    override fun invoke(i: Int, view: View) {
        val item = adapter.getItem(i)
        activity.binding.etContent.setText(item.keywords)
        // The cursor goes to the end of the text; null keywords give position 0 and an empty
        // search string.
        activity.binding.etContent.setSelection(item.keywords?.length?:0)
        activity.showSearchResult(item.keywords?:"")
    }
}
