/*
 * Handles a click on one of seven colour swatches of a DrawingActivity. The mode given at
 * construction selects a colour resource, which is resolved through the activity's resources and
 * set on the DrawView. The matching swatch ImageView is then passed, together with the activity,
 * to DrawingActivity.x. Both views come from the activity's w method by resource id and are cast
 * to their types. Because mode never changes after construction, each listener instance serves a
 * single swatch.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.divyanshu.draw.activity.DrawingActivity;
import com.divyanshu.draw.widget.DrawView;
import com.dalnotix.superimpose.R;

import kotlin.jvm.internal.Intrinsics;

public final class ColorPickClickListener implements View.OnClickListener {
    /**
     * Colour index from 0 to 6 in the order black, red, yellow, green, blue, pink, brown; any
     * other value makes onClick throw.
     */
    public final int mode;
    public final DrawingActivity activity;

    public ColorPickClickListener(int mode, DrawingActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Each case repeats the same three steps for its own colour, so a new colour needs a new
        // case plus a matching colour resource and swatch id.
        switch (this.mode) {
            // The colour is set on the drawing view before the swatch is handed on. getColor
            // receives a null Theme, so no theme attributes are resolved for the colour.
            case 0:
                ((DrawView) this.activity.w(R.id.draw_view)).setColor(this.activity.getResources().getColor(R.color.color_black, null));
                ImageView blackSwatch = (ImageView) this.activity.w(R.id.image_color_black);
                // checkNotNullExpressionValue throws, naming image_color_black, if the lookup gave
                // null; in that case the drawing colour has already changed but x is never
                // reached.
                Intrinsics.checkNotNullExpressionValue(blackSwatch, "image_color_black");
                DrawingActivity.x(this.activity, blackSwatch);
                return;
            case 1:
                ((DrawView) this.activity.w(R.id.draw_view)).setColor(this.activity.getResources().getColor(R.color.color_red, null));
                ImageView redSwatch = (ImageView) this.activity.w(R.id.image_color_red);
                Intrinsics.checkNotNullExpressionValue(redSwatch, "image_color_red");
                DrawingActivity.x(this.activity, redSwatch);
                return;
            case 2:
                ((DrawView) this.activity.w(R.id.draw_view)).setColor(this.activity.getResources().getColor(R.color.color_yellow, null));
                ImageView yellowSwatch = (ImageView) this.activity.w(R.id.image_color_yellow);
                Intrinsics.checkNotNullExpressionValue(yellowSwatch, "image_color_yellow");
                DrawingActivity.x(this.activity, yellowSwatch);
                return;
            case 3:
                ((DrawView) this.activity.w(R.id.draw_view)).setColor(this.activity.getResources().getColor(R.color.color_green, null));
                ImageView greenSwatch = (ImageView) this.activity.w(R.id.image_color_green);
                Intrinsics.checkNotNullExpressionValue(greenSwatch, "image_color_green");
                DrawingActivity.x(this.activity, greenSwatch);
                return;
            case 4:
                ((DrawView) this.activity.w(R.id.draw_view)).setColor(this.activity.getResources().getColor(R.color.color_blue, null));
                ImageView blueSwatch = (ImageView) this.activity.w(R.id.image_color_blue);
                Intrinsics.checkNotNullExpressionValue(blueSwatch, "image_color_blue");
                DrawingActivity.x(this.activity, blueSwatch);
                return;
            case 5:
                ((DrawView) this.activity.w(R.id.draw_view)).setColor(this.activity.getResources().getColor(R.color.color_pink, null));
                ImageView pinkSwatch = (ImageView) this.activity.w(R.id.image_color_pink);
                Intrinsics.checkNotNullExpressionValue(pinkSwatch, "image_color_pink");
                DrawingActivity.x(this.activity, pinkSwatch);
                return;
            case 6:
                ((DrawView) this.activity.w(R.id.draw_view)).setColor(this.activity.getResources().getColor(R.color.color_brown, null));
                ImageView brownSwatch = (ImageView) this.activity.w(R.id.image_color_brown);
                Intrinsics.checkNotNullExpressionValue(brownSwatch, "image_color_brown");
                DrawingActivity.x(this.activity, brownSwatch);
                return;
            // A mode outside 0 to 6 lands here before any view is touched.
            default:
                // throw null raises a NullPointerException.
                throw null;
        }
    }
}
