/*
 * Spaces RecyclerView items with one gap, converted from dp to pixels at construction. Only a
 * plain LinearLayoutManager gets offsets; grids and other managers keep zero. Orientation comes
 * from the constructor, not from the layout manager, and includeEdge decides whether outer sides
 * also get the gap.
 */
package com.soltetec.qianliexianform.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LinearItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Pixels: each constructor converts its dp argument once through CommonUtils.dp2px.
     */
    private final int decoration; // 间隔距离(px)
    private int orientation = LinearLayoutManager.VERTICAL; // 方向
    private boolean includeEdge = true; // 是否被边

    /**
     * 默认是竖直的，被边的
     * @param decoration 间隔距离(dp)
     */
    public LinearItemDecoration(int decoration) {
        this.decoration = CommonUtils.dp2px(decoration);
    }

    /**
     * 默认是被边的
     * @param orientation 方向
     * @param decoration 间隔距离(dp)
     */
    public LinearItemDecoration(int orientation, int decoration) {
        this.orientation = orientation;
        this.decoration = CommonUtils.dp2px(decoration);
    }

    /**
     * @param orientation 方向
     * @param decoration 间隔距离(dp)
     * @param includeEdge 是否被边
     */
    public LinearItemDecoration(int orientation, int decoration, boolean includeEdge) {
        this.orientation = orientation;
        this.decoration = CommonUtils.dp2px(decoration);
        this.includeEdge = includeEdge;
    }

    /**
     * 默认是竖直的
     * @param decoration 间隔距离(dp)
     * @param includeEdge 是否被边
     */
    public LinearItemDecoration(int decoration, boolean includeEdge) {
        this.decoration = CommonUtils.dp2px(decoration);
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int childCount = state.getItemCount();
        int childPosition = parent.getChildLayoutPosition(view);
        // 越界检查
        if (childPosition == RecyclerView.NO_POSITION) {
            // NO_POSITION leaves the zero offsets that super already set.
            return;
        }

        // GridLayoutManager extends LinearLayoutManager, so it must be excluded explicitly or
        // grids would receive linear spacing.
        if (layoutManager instanceof LinearLayoutManager && !(layoutManager instanceof GridLayoutManager)) {
            if (orientation == LinearLayoutManager.VERTICAL) { // 垂直布局
                // First item gets the gap on all four sides, later ones on all but top, so each
                // inter-item gap is the previous bottom; with 10px, item 0 gets 10,10,10,10 and
                // item 1 gets 10,0,10,10.
                if (includeEdge) {
                    if (childPosition == 0) {
                        outRect.set(decoration, decoration, decoration, decoration);
                    } else {
                        outRect.set(decoration, 0, decoration, decoration);
                    }
                } else {
                    if (childPosition == 0) {
                        // Sides stay zero; only the first item has a top gap, and every item, the
                        // last included, has one below.
                        outRect.set(0, decoration, 0, decoration);
                    } else {
                        outRect.set(0, 0, 0, decoration);
                    }
                }
            } else { // 水平布局
                // Mirrors the vertical case: later items drop the left gap since the previous
                // item's right gap already separates them.
                if (includeEdge) {
                    if (childPosition == 0) {
                        outRect.set(decoration, decoration, decoration, decoration);
                    } else {
                        outRect.set(0, decoration, decoration, decoration);
                    }
                } else {
                    // Every item gets only a right gap, so the last item also has trailing space.
                    if (childPosition == 0) {
                        outRect.set(0, 0, decoration, 0);
                    } else {
                        outRect.set(0, 0, decoration, 0);
                    }
                }
            }
        }
    }
}
