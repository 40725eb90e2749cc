/*
 * Success callback for a search-history delete: it hides the loading view and removes the row at
 * the index captured when the row was tapped.
 */
package com.soltetec.qianliexianform.ui.activity

import com.soltetec.qianliexianform.base.BaseAdapter
import com.soltetec.qianliexianform.model.SearchHistory
import com.soltetec.qianliexianform.utils.gone

class HistoryDeleteSuccess(
    private val activity:SearchActivity,
    private val adapter: BaseAdapter<SearchHistory>,
    private val position:Int
): (String) -> Unit {
    override fun invoke(result: String) {
        activity.hideLoadingView()
        adapter.removeAt(position)
        // Once the last entry is removed, the whole history list is hidden instead of being left
        // empty.
        if(adapter.data.isEmpty()) {
            activity.binding.rvHistory.gone()
        }
    }
}
