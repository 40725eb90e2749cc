/*
 * Applies the sort picked in a selection pop-up. It shows the picked text, clears the fragment's
 * sort for the first option or sets it to "1" for any other option, then reloads the list with
 * refreshData.
 */
package com.soltetec.qianliexianform.ui.activity

import android.widget.TextView
import com.lxj.xpopup.interfaces.OnSelectListener

internal class SortSelectListener(private val tvSort: TextView,
                                  private val fragment: ReviewDetailActivity.ReviewFragment
) : OnSelectListener {
    override fun onSelect(position: Int, text: String) {
        tvSort.text = text
        if (position == 0) {
            fragment.sort = null
        } else {
            fragment.sort = 1.toString()
        }
        fragment.refreshData()
    }

}
