package app.superimpose.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.superimpose.R;

/**
 * Overlay holding the flip, fit-to-width and fit-to-height buttons, all looked up from
 * move_adjust_layout.
 */
public final class MoveAdjustLayout extends ConstraintLayout {
    public ImageButton fitHeightButton;
    public ImageButton fitWidthButton;
    public ImageButton flipButton;

    public MoveAdjustLayout(Context context) {
        super(context, null, 0);
        o.o.b.d.e(context, "context");
        // ViewGroups skip their own drawing by default, so this is needed for onDraw to run.
        this.setWillNotDraw(false);
        LayoutInflater.from(context).inflate(R.layout.move_adjust_layout, this);
        // Alpha 128 gives a half-transparent black backdrop.
        this.setBackgroundColor(Color.argb(128, 0, 0, 0));
        View flipView = this.findViewById(R.id.flipButton);
        o.o.b.d.d(flipView, "findViewById(R.id.flipButton)");
        this.flipButton = (ImageButton) flipView;
        View buttonView = this.findViewById(R.id.fitToWidthButton);
        o.o.b.d.d(buttonView, "findViewById(R.id.fitToWidthButton)");
        this.fitWidthButton = (ImageButton) buttonView;
        buttonView = this.findViewById(R.id.fitToHeightButton);
        o.o.b.d.d(buttonView, "findViewById(R.id.fitToHeightButton)");
        this.fitHeightButton = (ImageButton) buttonView;
    }

    /**
     * throw null raises NullPointerException when the field is unset. The constructor assigns all
     * three fields, so the getters throw only if a public field is cleared later.
     */
    public final ImageButton getFlipButton() {
        ImageButton button = this.flipButton;
        if (button == null) {
            o.o.b.d.i("flipButton");
            throw null;
        }

        return button;
    }
    public final ImageButton getFitWidthButton() {
        ImageButton button = this.fitWidthButton;
        if (button == null) {
            o.o.b.d.i("fitWidthButton");
            throw null;
        }

        return button;
    }
    public final ImageButton getFitHeightButton() {
        ImageButton button = this.fitHeightButton;
        if (button == null) {
            o.o.b.d.i("fitHeightButton");
            throw null;
        }

        return button;
    }
    public final void setFlipButton(ImageButton button) {
        o.o.b.d.e(button, "<set-?>");
        this.flipButton = button;
    }
    public final void setFitWidthButton(ImageButton button) {
        o.o.b.d.e(button, "<set-?>");
        this.fitWidthButton = button;
    }
    public final void setFitHeightButton(ImageButton button) {
        o.o.b.d.e(button, "<set-?>");
        this.fitHeightButton = button;
    }
}
