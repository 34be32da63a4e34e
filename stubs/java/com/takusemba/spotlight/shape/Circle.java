// Stand-in for the Spotlight library (com.takusemba.spotlight): the circular hole of a target.
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class Circle {
    private final float radius;

    public Circle(float radius) {
        this.radius = radius;
    }

    public void draw(Canvas canvas, PointF point, Paint paint) {
        canvas.drawCircle(point.x, point.y, radius, paint);
    }
}
