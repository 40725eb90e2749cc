/*
 * Tapping a keyword suggestion hides the suggestion list, fills the search box with the item's
 * subject and runs a search on it.
 */
package com.soltetec.qianliexianform.ui.activity

import android.view.View

import com.soltetec.qianliexianform.base.BaseAdapter
import com.soltetec.qianliexianform.model.SearchKeyword
import com.soltetec.qianliexianform.utils.gone

class KeywordClick(private val adapter:BaseAdapter<SearchKeyword>,private val activity:SearchActivity):
    (Int, View) -> Unit {
    override fun invoke(i: Int, view: View) {
        val item = adapter.getItem(i)
        activity.binding.rvKeyword.gone()
        activity.binding.etContent.setText(item.subject)
        // The cursor goes after the text; a null subject gives position 0 and the search receives
        // an empty string.
        activity.binding.etContent.setSelection(item.subject?.length?:0)
        activity.showSearchResult(item.subject?:"")
    }
}
