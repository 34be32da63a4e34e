// Stand-in for the Spotlight library (com.takusemba.spotlight): start() covers the activity's
// decor view with the background colour, a hole of the target's shape at its anchor and the
// target's overlay, fading in; finish() removes it. Only the first target is shown.
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Spotlight {
    private final ViewGroup container;
    private final SpotlightView view;
    private final Target target;
    private final long duration;
    private final TimeInterpolator interpolator;
    private final OnSpotlightListener listener;

    Spotlight(Builder builder) {
        container = (ViewGroup) builder.activity.getWindow().getDecorView();
        target = builder.targets[0];
        view = new SpotlightView(builder.activity, builder.activity.getColor(builder.backgroundColorRes), target);
        duration = builder.duration;
        interpolator = builder.interpolator;
        listener = builder.listener;
    }

    public void start() {
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(duration).setInterpolator(interpolator);
        if (listener != null) listener.onStarted();
        if (target.listener != null) target.listener.onStarted();
    }

    /**
     * This stub removes the view at once with no fade-out, unlike the Spotlight library, which
     * animates the overlay away before removing it and reporting the end.
     */
    public void finish() {
        container.removeView(view);
        if (target.listener != null) target.listener.onEnded();
        if (listener != null) listener.onEnded();
    }

    private static class SpotlightView extends FrameLayout {
        private final int backgroundColor;
        private final Target target;
        private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SpotlightView(Context context, int backgroundColor, Target target) {
            super(context);
            this.backgroundColor = backgroundColor;
            this.target = target;
            holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setWillNotDraw(false);
            if (target.overlay != null) addView(target.overlay, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int layer = canvas.saveLayer(null, null);
            canvas.drawColor(backgroundColor);
            target.shape.draw(canvas, target.anchor, holePaint);
            canvas.restoreToCount(layer);
        }
    }

    public static class Builder {
        private final Activity activity;
        private Target[] targets;
        private int backgroundColorRes = android.R.color.black;
        private long duration = 1000L;
        private TimeInterpolator interpolator;
        private OnSpotlightListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTargets(Target... targets) {
            this.targets = targets;
            return this;
        }

        public Builder setBackgroundColorRes(int backgroundColorRes) {
            this.backgroundColorRes = backgroundColorRes;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setAnimation(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public Builder setOnSpotlightListener(OnSpotlightListener listener) {
            this.listener = listener;
            return this;
        }

        public Spotlight build() {
            return new Spotlight(this);
        }
    }
}
