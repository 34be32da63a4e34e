package app.superimpose.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.l_2 {
    public int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void f(Rect outRect, View view, RecyclerView parent, RecyclerView.y state) {
        // Apply spacing to the outRect directly
        outRect.top = spacing;
        outRect.bottom = spacing;
        outRect.left = 0;
        outRect.right = 0;
    }

}
