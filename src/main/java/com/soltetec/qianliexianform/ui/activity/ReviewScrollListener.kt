/*
 * Scroll listener that drives the title bar and the page indicator of the review list. Three
 * mutable refs, owned by the caller, keep state between events: the summed negated scroll, a
 * distance counter toward a bar toggle, and whether the bar is shown. Each event updates the
 * title, may toggle the bar, then reports the page of the last fully visible item.
 */
package com.soltetec.qianliexianform.ui.activity

import android.view.ViewConfiguration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soltetec.qianliexianform.model.ReviewModel
import com.soltetec.qianliexianform.utils.checkIndexLegal
import kotlin.jvm.internal.Ref

internal class ReviewScrollListener(private val totalDy: Ref.IntRef,
                                    private val fragment: ReviewDetailActivity.ReviewFragment,
                                    private val distance: Ref.IntRef,
                                    private val visible: Ref.BooleanRef
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // dy is subtracted, so scrolling toward the end drives the sum negative: for example, dy
        // 100 then dy 60 gives -160, which is below -150, so the title is shown.
        totalDy.element -= dy
            if (totalDy.element < -150) {
                //完全显示标题
                fragment.showTitleListener?.showTitle()
            } else {
                //隐藏部分或完全隐藏
                fragment.showTitleListener?.hideTitle()
            }

        // Toggling resets distance to 0, so the next toggle needs another run of scrolling past
        // the touch slop.
        if (distance.element < -ViewConfiguration.getTouchSlop() && !visible.element) {
            fragment.showTitleListener?.scrollDown()
            distance.element = 0
            visible.element = true
        } else if (distance.element > ViewConfiguration.getTouchSlop() && visible.element) {
            fragment.showTitleListener?.scrollUp()
            distance.element = 0
            visible.element = false
        }

        // Only scrolling toward the opposite state accumulates: positive dy while the bar is
        // shown, negative dy while it is hidden.
        if (dy > 0 && visible.element || dy < 0 && !visible.element)
            distance.element += dy


        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val lastCompletelyVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()

        fun getItemModel(position: Int): ReviewModel? =
                fragment.mAdapter.getItemOrNull(position)

        var itemModel = getItemModel(lastCompletelyVisiblePosition)

        // If the last fully visible position has no item, fall back to the previous index when it
        // lies inside the adapter data.
        if (itemModel == null) {
            if (checkIndexLegal(lastCompletelyVisiblePosition - 1, fragment.mAdapter.data)) {
                itemModel = fragment.mAdapter.getItem(lastCompletelyVisiblePosition - 1)
            }
        }

        // A missing item or a page of 0 leaves currPage unchanged, but the page info is still
        // reported.
        if ((itemModel?.page ?: 0) != 0)
            fragment.currPage = itemModel?.page ?: 0
        //设置page
        fragment.setReviewInfoListener?.setPageInfo(fragment.getTotalPage(), fragment.currPage)
    }
}
