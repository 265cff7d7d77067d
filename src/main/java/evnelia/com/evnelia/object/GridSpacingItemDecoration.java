package evnelia.com.evnelia.object;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Insets each row so the gaps add up evenly across columns. With spanCount 1 and includeEdge
 * true, column is always 0, so every item gets spacing on the left, right and bottom, and the
 * first item also gets spacing on top.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * spanCount must be at least 1; the insets divide by it.
     */
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Returns RecyclerView.NO_POSITION (-1) for a view being removed. With includeEdge
        // true that still counts as a top-row item, because -1 is less than spanCount.
        int position = parent.getChildAdapterPosition(view); // item position
        // Java's % keeps the sign, so position -1 gives column -1. With spanCount 3 and spacing
        // 15, the left inset is then 20.
        int column = position % spanCount; // item column

        if (includeEdge) {
            // Integer division. For example, with spanCount 3 and spacing 15, column 1 gets
            // left 10 and right 10, so neighbouring insets sum to 15 between items.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Outer edges get no inset. With spanCount 3 and spacing 15, the columns get left and
            // right insets of (0,10), (5,5) and (10,0).
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
            // The first row gets no top inset; later rows get spacing on top only, never at the
            // bottom.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
