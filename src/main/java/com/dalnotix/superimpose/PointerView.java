/*
 * Draws a white 3 px anti-aliased ring centred in the view and fitted to its smaller side;
 * setCuttingMode stores the tool and redraws, and MODE_NONE draws nothing.
 */
package com.dalnotix.superimpose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import app.superimpose.ui.ToolMode;

/**
 * Ring marking where the cut tools act, drawn inside the view's current bounds. MODE_NONE (move)
 * hides it.
 */
public class PointerView extends View {
    public ToolMode cuttingMode = ToolMode.MODE_NONE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PointerView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
    }

    public void setCuttingMode(ToolMode value) {
        cuttingMode = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cuttingMode == ToolMode.MODE_NONE) {
            return;
        }
        // Subtracting the full stroke width keeps the ring's outer edge inside the bounds: a 40 px
        // wide view gives a radius of 20 - 3 = 17.
        float radius = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
