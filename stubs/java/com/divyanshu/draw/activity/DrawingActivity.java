// Stand-in for the drawing library (com.divyanshu.draw): the drawing screen, a DrawView above a
// row of seven colour swatches; a tapped swatch (unnamed.ColorPickClickListener) sets the brush
// colour and is marked by scaling it up.
package com.divyanshu.draw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnotix.superimpose.R;
import com.divyanshu.draw.widget.DrawView;

import unnamed.ColorPickClickListener;

public class DrawingActivity extends Activity {
    /** Indexed by ColorPickClickListener's mode. */
    private static final int[] SWATCH_IDS = {R.id.image_color_black, R.id.image_color_red,
            R.id.image_color_yellow, R.id.image_color_green, R.id.image_color_blue,
            R.id.image_color_pink, R.id.image_color_brown};
    private static final int[] SWATCH_COLORS = {R.color.color_black, R.color.color_red,
            R.color.color_yellow, R.color.color_green, R.color.color_blue,
            R.color.color_pink, R.color.color_brown};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        DrawView drawView = new DrawView(this);
        drawView.setId(R.id.draw_view);
        root.addView(drawView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout swatches = new LinearLayout(this);
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        for (int mode = 0; mode < SWATCH_IDS.length; mode++) {
            ImageView swatch = new ImageView(this);
            swatch.setId(SWATCH_IDS[mode]);
            swatch.setBackgroundColor(getResources().getColor(SWATCH_COLORS[mode], null));
            swatch.setOnClickListener(new ColorPickClickListener(mode, this));
            swatches.addView(swatch, new LinearLayout.LayoutParams(size, size, 1f));
        }
        root.addView(swatches, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(root);
        x(this, w(R.id.image_color_black));
    }

    public View w(int id) {
        return findViewById(id);
    }

    /** Marks the chosen swatch: it alone is scaled up. */
    public static void x(DrawingActivity activity, View swatch) {
        for (int id : SWATCH_IDS) {
            View other = activity.w(id);
            other.setScaleX(1f);
            other.setScaleY(1f);
        }
        swatch.setScaleX(1.5f);
        swatch.setScaleY(1.5f);
    }
}
