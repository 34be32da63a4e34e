// Stand-in for the Spotlight library (com.takusemba.spotlight): one highlighted place (anchor in
// window coordinates, shape) with the overlay view shown over it.
package com.takusemba.spotlight;

import android.graphics.PointF;
import android.view.View;

import com.takusemba.spotlight.shape.Circle;

/**
 * Builder setters gather values; build() copies them into final fields.
 */
public class Target {
    final PointF anchor;
    final Circle shape;
    final View overlay;
    final OnTargetListener listener;

    Target(Builder builder) {
        anchor = builder.anchor;
        shape = builder.shape;
        overlay = builder.overlay;
        listener = builder.listener;
    }

    public static class Builder {
        private PointF anchor;
        private Circle shape;
        private View overlay;
        private OnTargetListener listener;

        public Builder setAnchor(PointF anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder setShape(Circle shape) {
            this.shape = shape;
            return this;
        }

        public Builder setOverlay(View overlay) {
            this.overlay = overlay;
            return this;
        }

        public Builder setOnTargetListener(OnTargetListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * An unset anchor or shape stays null here; Spotlight gives defaults.
         */
        public Target build() {
            return new Target(this);
        }
    }
}
