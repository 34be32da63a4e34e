/*
 * Gives each RecyclerView item the same vertical gap above and below it, and no gap at the sides.
 */
package app.superimpose.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * The value is in pixels. Neighbouring items get 2 * spacing between them; for example, 8
     * gives 16 between items and 8 at each end of the list.
     */
    public int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Apply spacing to the outRect directly
        outRect.top = spacing;
        outRect.bottom = spacing;
        outRect.left = 0;
        outRect.right = 0;
    }

}
