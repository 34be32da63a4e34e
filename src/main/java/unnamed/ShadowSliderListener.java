/*
 * Forwards a shadow slider's value to the layer supplied by a ShadowAdjustLayout, scaling it by
 * mode. Modes 0 green, 1 blue and 6 red divide by 100, and mode 3 alpha divides by 10. Mode 2 blur
 * radius turns non-positive values into 1 and then truncates to int. Modes 4 and 5 pass the X and
 * Y offsets through unchanged. When the layout has no target layer the value is dropped, so moving
 * a slider before a layer is set changes nothing.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;
import com.dalnotix.superimpose.LayerImageView;

import app.superimpose.ui.ShadowAdjustLayout;

import kotlin.jvm.internal.Intrinsics;

public final class ShadowSliderListener implements Slider.OnChangeListener {
    /**
     * Fixed per instance; any value outside 0 to 6 makes every value change throw.
     */
    public final int mode;
    public final ShadowAdjustLayout target;

    public ShadowSliderListener(int mode, ShadowAdjustLayout target) {
        this.mode = mode;
        this.target = target;
    }

    @Override // com.google.android.material.slider.Slider.OnChangeListener
    public final void onValueChange(@NonNull Slider source, float value, boolean fromUser) {
        switch (this.mode) {
            case 0:
                // getTargetLayer is called a second time inside the branch, and checkNotNull
                // throws if that second call returns null.
                if (this.target.getTargetLayer() != null) {
                    LayerImageView targetLayer = this.target.getTargetLayer();
                    Intrinsics.checkNotNull(targetLayer);
                    // Colour channels use a 1/100 scale: a slider value of 50 becomes 0.5.
                    targetLayer.setShadowGreen(value / 100);
                    return;
                }
                return;
            case 1:
                if (this.target.getTargetLayer() != null) {
                    LayerImageView targetLayer = this.target.getTargetLayer();
                    Intrinsics.checkNotNull(targetLayer);
                    targetLayer.setShadowBlue(value / 100);
                    return;
                }
                return;
            case 2:
                if (this.target.getTargetLayer() != null) {
                    // Zero or negative values become 1 and the result is then truncated to int. So
                    // 0 gives 1 and 3.7 gives 3, while 0.5 passes the test and truncates to 0.
                    float blurRadius = value <= 0.0f ? 1.0f : value;
                    LayerImageView targetLayer = this.target.getTargetLayer();
                    Intrinsics.checkNotNull(targetLayer);
                    targetLayer.setmShadowBlurRadius((int) blurRadius);
                    return;
                }
                return;
            case 3:
                if (this.target.getTargetLayer() != null) {
                    LayerImageView targetLayer = this.target.getTargetLayer();
                    Intrinsics.checkNotNull(targetLayer);
                    // Alpha uses a 1/10 scale: a slider value of 5 becomes 0.5.
                    targetLayer.setmShadowAlpha(value / 10);
                    return;
                }
                return;
            case 4:
                if (this.target.getTargetLayer() != null) {
                    LayerImageView targetLayer = this.target.getTargetLayer();
                    Intrinsics.checkNotNull(targetLayer);
                    // Offsets go through as raw slider values. Only this X-offset branch also
                    // makes the source slider visible, after the layer update.
                    targetLayer.setShadowOffsetX(value);
                    source.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case 5:
                if (this.target.getTargetLayer() != null) {
                    LayerImageView targetLayer = this.target.getTargetLayer();
                    Intrinsics.checkNotNull(targetLayer);
                    targetLayer.setShadowOffsetY(value);
                    return;
                }
                return;
            case 6:
                if (this.target.getTargetLayer() != null) {
                    LayerImageView targetLayer = this.target.getTargetLayer();
                    Intrinsics.checkNotNull(targetLayer);
                    targetLayer.setShadowRed(value / 100);
                    return;
                }
                return;
            // Modes outside 0 to 6 throw a NullPointerException.
            default:
                throw null;
        }
    }
}
