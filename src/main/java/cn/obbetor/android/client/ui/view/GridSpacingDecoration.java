/*
 * Sets the spacing RecyclerView adds around each item. getItemOffsets first casts the layout
 * manager to GridLayoutManager; a plain LinearLayoutManager fails that cast, and the
 * ClassCastException branch applies list rules that depend on orientation.
 */
package cn.obbetor.android.client.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int left, right, top, bottom;

    /**
     * Mirrors the values: GridSpacingDecoration(8, 4) gives 8 on left and right and 4 on top and
     * bottom.
     */
    public GridSpacingDecoration(int left, int top) {
        this.left = left;
        this.right = left;
        this.top = top;
        this.bottom = top;
    }

    public GridSpacingDecoration(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    //获取当前项的偏移量
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        try {
            // A LinearLayoutManager that is not a grid throws ClassCastException here, which is
            // what selects the list branch below.
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            /**
             * 最后一项不设置右边距
             */
            if (parent.getChildAdapterPosition(view) != layoutManager.getItemCount() - 1) {
                outRect.right = right;
            }
            outRect.top = top;
            outRect.left = left;
            outRect.bottom = bottom;
        } catch (ClassCastException e) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            // In a vertical list the top offset is the gap between rows: with top 4 and bottom 10
            // over three items, item 0 gets top 0, items 1 and 2 get top 4, and only item 2 gets
            // bottom 10.
            if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                    outRect.bottom = bottom;
                }
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.top = top;
                }
                outRect.left = left;
                outRect.right = right;
            } else {
                // Horizontal lists give every item all four offsets, with no special first or last
                // item.
                outRect.right = right;
                outRect.top = top;
                outRect.left = left;
                outRect.bottom = bottom;
            }
            return;
        }
    }
}
