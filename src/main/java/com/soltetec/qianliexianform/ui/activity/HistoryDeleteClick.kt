/*
 * Click handler for a search-history row: it posts the tapped entry's id to search_history_del and
 * hands the reply to the start, failure and success callbacks.
 */
package com.soltetec.qianliexianform.ui.activity

import android.view.View

import com.soltetec.qianliexianform.base.BaseAdapter
import com.soltetec.qianliexianform.http.HttpRequest
import com.soltetec.qianliexianform.model.SearchHistory
import com.soltetec.qianliexianform.utils.subscribeTo
import com.soltetec.qianliexianform.utils.transformMsg

class HistoryDeleteClick(private val adapter: BaseAdapter<SearchHistory>,private val activity:SearchActivity): (Int,View) -> Unit {
    override fun invoke(i: Int, view: View) {
        val item = adapter.getItem(i)
        // The success callback receives the index from click time, so the row it later removes is
        // whatever sits at that position when the reply arrives.
        HttpRequest.post("search_history_del")
            .param("id",item.id)
            .asRequest().transformMsg(activity).subscribeTo(
                HistoryDeleteFailure(activity),
                start = HistoryDeleteStart(activity),
                success = HistoryDeleteSuccess(activity,adapter,i)
            )
    }
}
