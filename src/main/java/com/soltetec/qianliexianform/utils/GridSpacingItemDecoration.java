/*
 * Gives grid cells equal gaps by sharing each gap between its two neighbours; the column is
 * position modulo spanCount, so each item must take one column.
 */
package com.soltetec.qianliexianform.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid, space in dp; with includeEdge the outer edges get the
 * same gap.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int space;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int space, boolean includeEdge) {
        this.spanCount = spanCount;
        this.space = space;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views without an adapter position, such as ones being removed, get no offsets set.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int px = (int) (space * parent.getResources().getDisplayMetrics().density);
        int column = position % spanCount;
        if (includeEdge) {
            // Example with spanCount 3 and 30px: left is 30, 20, 10 and right is 10, 20, 30, so
            // every inner gap is 30 and each cell gives up 40.
            outRect.left = px - column * px / spanCount;
            outRect.right = (column + 1) * px / spanCount;
            outRect.top = position < spanCount ? px : 0;
            outRect.bottom = px;
        } else {
            // In the same case without edges, left is 0, 10, 20 and right is 20, 10, 0; only rows
            // after the first get a top gap.
            outRect.left = column * px / spanCount;
            outRect.right = px - (column + 1) * px / spanCount;
            outRect.top = position >= spanCount ? px : 0;
        }
    }
}
