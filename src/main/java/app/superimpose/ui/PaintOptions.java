/*
 * A value object for the brush: color, stroke width, alpha and eraser flag. Two options are equal
 * when all four fields match, and hashCode mixes the same four fields. The mask constructor
 * substitutes a default for each field whose bit is set.
 */
package app.superimpose.ui;

import android.graphics.Color;

public final class PaintOptions {
    public int alpha;
    public boolean isEraserOn;
    public int color;
    public float strokeWidth;

    public PaintOptions(int color, float strokeWidth, int alpha, boolean isEraserOn) {
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.alpha = alpha;
        this.isEraserOn = isEraserOn;
    }

    /**
     * Mask 15 sets all four bits, so this gives color black, stroke width 8, alpha 255 and
     * eraser off.
     */
    public PaintOptions() {
        this(0, 0.0f,  0, false, 15);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PaintOptions) {
                PaintOptions options = (PaintOptions)other;
                // Float.compare treats NaN as equal to NaN and separates 0.0 from -0.0, so equal
                // options always hash alike.
                if (this.color == options.color && Float.compare(this.strokeWidth, options.strokeWidth) == 0 && this.alpha == options.alpha && this.isEraserOn == options.isEraserOn) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Each field is folded in with the multiplier 31. The eraser flag adds 1 when on and 0
        // when off.
        int result = Integer.hashCode(this.color) * 31;
        result = (Float.hashCode(this.strokeWidth) + result) * 31;
        result = (Integer.hashCode(this.alpha) + result) * 31;
        int eraser = this.isEraserOn ? 1 : 0;

        return result + (eraser != 0 ? 1 : eraser);
    }

    @Override
    public String toString() {
        return "PaintOptions(color=" + this.color + ", strokeWidth=" + this.strokeWidth + ", alpha=" + this.alpha + ", isEraserOn=" + this.isEraserOn + ")";
    }

    // Bits of defaultMask select defaults: 1 color, 2 stroke width, 4 alpha, 8 eraser
    public PaintOptions(int color, float strokeWidth, int alpha, boolean isEraserOn, int defaultMask) {
        // Mask 2 with stroke width 3 gives stroke width 8 and keeps the other three arguments.
        color = (defaultMask & 1) != 0 ? Color.BLACK : color;
        strokeWidth = (defaultMask & 2) != 0 ? 8.0f : strokeWidth;
        alpha = (defaultMask & 4) != 0 ? 255 : alpha;
        isEraserOn = (defaultMask & 8) != 0 ? false : isEraserOn;
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.alpha = alpha;
        this.isEraserOn = isEraserOn;
    }

}
