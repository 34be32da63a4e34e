package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.divyanshu.draw.activity.DrawingActivity;
import com.divyanshu.draw.widget.DrawView;
import com.dalnotix.superimpose.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles taps on the drawing screen's colour swatches; mode picks the colour: 0 black, 1 red, 2
 * yellow, 3 green, 4 blue, 5 pink, 6 brown. The swatch view id must match the colour resource for
 * the same mode.
 */
public final class ColorPickClickListener implements View.OnClickListener {
    public final int mode;
    public final Object activity;

    public ColorPickClickListener(int mode, Object activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Each case sets the brush colour on draw_view before handing the tapped swatch to
        // DrawingActivity.x, so both stay on the same colour.
        switch (this.mode) {
            // Resources.getColor(int, Theme) needs API 23 or later; with a null theme the colour
            // is not resolved against any theme.
            case 0:
                ((DrawView) ((DrawingActivity) this.activity).w(R.id.draw_view)).setColor(((DrawingActivity) this.activity).getResources().getColor(R.color.color_black, null));
                DrawingActivity drawingActivity = (DrawingActivity) this.activity;
                ImageView imageView = (ImageView) drawingActivity.w(R.id.image_color_black);
                // The string passed along is the view id's name and should be kept in step with
                // the id if the layout changes.
                Intrinsics.checkNotNullExpressionValue(imageView, "image_color_black");
                DrawingActivity.x(drawingActivity, imageView);
                return;
            case 1:
                ((DrawView) ((DrawingActivity) this.activity).w(R.id.draw_view)).setColor(((DrawingActivity) this.activity).getResources().getColor(R.color.color_red, null));
                DrawingActivity drawingActivity2 = (DrawingActivity) this.activity;
                ImageView imageView2 = (ImageView) drawingActivity2.w(R.id.image_color_red);
                Intrinsics.checkNotNullExpressionValue(imageView2, "image_color_red");
                DrawingActivity.x(drawingActivity2, imageView2);
                return;
            case 2:
                ((DrawView) ((DrawingActivity) this.activity).w(R.id.draw_view)).setColor(((DrawingActivity) this.activity).getResources().getColor(R.color.color_yellow, null));
                DrawingActivity drawingActivity3 = (DrawingActivity) this.activity;
                ImageView imageView3 = (ImageView) drawingActivity3.w(R.id.image_color_yellow);
                Intrinsics.checkNotNullExpressionValue(imageView3, "image_color_yellow");
                DrawingActivity.x(drawingActivity3, imageView3);
                return;
            case 3:
                ((DrawView) ((DrawingActivity) this.activity).w(R.id.draw_view)).setColor(((DrawingActivity) this.activity).getResources().getColor(R.color.color_green, null));
                DrawingActivity drawingActivity4 = (DrawingActivity) this.activity;
                ImageView imageView4 = (ImageView) drawingActivity4.w(R.id.image_color_green);
                Intrinsics.checkNotNullExpressionValue(imageView4, "image_color_green");
                DrawingActivity.x(drawingActivity4, imageView4);
                return;
            case 4:
                ((DrawView) ((DrawingActivity) this.activity).w(R.id.draw_view)).setColor(((DrawingActivity) this.activity).getResources().getColor(R.color.color_blue, null));
                DrawingActivity drawingActivity5 = (DrawingActivity) this.activity;
                ImageView imageView5 = (ImageView) drawingActivity5.w(R.id.image_color_blue);
                Intrinsics.checkNotNullExpressionValue(imageView5, "image_color_blue");
                DrawingActivity.x(drawingActivity5, imageView5);
                return;
            case 5:
                ((DrawView) ((DrawingActivity) this.activity).w(R.id.draw_view)).setColor(((DrawingActivity) this.activity).getResources().getColor(R.color.color_pink, null));
                DrawingActivity drawingActivity6 = (DrawingActivity) this.activity;
                ImageView imageView6 = (ImageView) drawingActivity6.w(R.id.image_color_pink);
                Intrinsics.checkNotNullExpressionValue(imageView6, "image_color_pink");
                DrawingActivity.x(drawingActivity6, imageView6);
                return;
            case 6:
                ((DrawView) ((DrawingActivity) this.activity).w(R.id.draw_view)).setColor(((DrawingActivity) this.activity).getResources().getColor(R.color.color_brown, null));
                DrawingActivity drawingActivity7 = (DrawingActivity) this.activity;
                ImageView imageView7 = (ImageView) drawingActivity7.w(R.id.image_color_brown);
                Intrinsics.checkNotNullExpressionValue(imageView7, "image_color_brown");
                DrawingActivity.x(drawingActivity7, imageView7);
                return;
            default:
                // Any other mode throws a NullPointerException.
                throw null;
        }
    }
}
