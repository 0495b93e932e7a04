/*
 * Gives every RecyclerView item half the gap on each side, so neighbours add up to one full gap.
 * With edges, the first item gets the full gap on its left and top, and the last item on its right
 * and bottom.
 */
package cn.obbetor.android.client.ui.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Even space (in dp) around RecyclerView items; with edges, also before the first and after the last. */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final boolean includeEdges;

    public SpaceItemDecoration(Context context, int spaceDp, boolean includeEdges) {
        // dp to px, truncated: 5 dp at density 1.5 gives 7 px.
        this.space = (int) (spaceDp * context.getResources().getDisplayMetrics().density);
        this.includeEdges = includeEdges;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer halving drops an odd pixel: space 7 gives 3 a side, so neighbours sit 6 px
        // apart.
        int half = space / 2;
        outRect.set(half, half, half, half);
        int position = parent.getChildAdapterPosition(view);
        if (includeEdges && position == 0) {
            outRect.left = space;
            outRect.top = space;
        }
        // A single item is both first and last, so it gets the full gap on all four sides.
        if (includeEdges && position == state.getItemCount() - 1) {
            outRect.right = space;
            outRect.bottom = space;
        }
    }
}
