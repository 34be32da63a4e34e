package unnamed;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;
import com.dalnotix.superimpose.LayerImageView;

import app.superimpose.ui.ShadowAdjustLayout;

import kotlin.jvm.internal.Intrinsics;

/**
 * Applies one shadow slider's value to the layout's target layer; mode picks the property: 0
 * green, 1 blue, 2 blur radius, 3 alpha, 4 offset X, 5 offset Y, 6 red.
 */
public final class ShadowSliderListener implements Slider.OnChangeListener {
    public final int mode;
    public final Object target;

    public ShadowSliderListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override // com.google.android.material.slider.Slider.OnChangeListener
    public final void onValueChange(@NonNull Slider source, float value, boolean fromUser) {
        switch (this.mode) {
            case 0:
                // With no target layer the change is dropped and nothing is stored for later.
                if (((ShadowAdjustLayout) this.target).getTargetLayer() != null) {
                    LayerImageView targetLayer = ((ShadowAdjustLayout) this.target).getTargetLayer();
                    Intrinsics.checkNotNull(targetLayer);
                    // Colour channels are divided by 100, e.g. a slider value of 50 becomes 0.5.
                    targetLayer.setShadowGreen(value / 100);
                    return;
                }
                return;
            case 1:
                if (((ShadowAdjustLayout) this.target).getTargetLayer() != null) {
                    LayerImageView targetLayer2 = ((ShadowAdjustLayout) this.target).getTargetLayer();
                    Intrinsics.checkNotNull(targetLayer2);
                    targetLayer2.setShadowBlue(value / 100);
                    return;
                }
                return;
            case 2:
                if (((ShadowAdjustLayout) this.target).getTargetLayer() != null) {
                    // A radius of zero or below is raised to 1, and the float is truncated to an
                    // int, so 0 gives 1 and 2.7 gives 2.
                    float blurRadius = value <= 0.0f ? 1.0f : value;
                    LayerImageView targetLayer3 = ((ShadowAdjustLayout) this.target).getTargetLayer();
                    Intrinsics.checkNotNull(targetLayer3);
                    targetLayer3.setmShadowBlurRadius((int) blurRadius);
                    return;
                }
                return;
            case 3:
                if (((ShadowAdjustLayout) this.target).getTargetLayer() != null) {
                    LayerImageView targetLayer4 = ((ShadowAdjustLayout) this.target).getTargetLayer();
                    Intrinsics.checkNotNull(targetLayer4);
                    // Alpha uses a divisor of 10, not 100, e.g. 5 becomes 0.5.
                    targetLayer4.setmShadowAlpha(value / 10);
                    return;
                }
                return;
            case 4:
                Slider slider = source;
                if (((ShadowAdjustLayout) this.target).getTargetLayer() != null) {
                    LayerImageView targetLayer5 = ((ShadowAdjustLayout) this.target).getTargetLayer();
                    Intrinsics.checkNotNull(targetLayer5);
                    // Offsets pass through unscaled.
                    targetLayer5.setShadowOffsetX(value);
                    // Only the X offset case sets the slider's visibility, and only after a layer
                    // is present.
                    slider.setVisibility(0);
                    return;
                }
                return;
            case 5:
                if (((ShadowAdjustLayout) this.target).getTargetLayer() != null) {
                    LayerImageView targetLayer6 = ((ShadowAdjustLayout) this.target).getTargetLayer();
                    Intrinsics.checkNotNull(targetLayer6);
                    targetLayer6.setShadowOffsetY(value);
                    return;
                }
                return;
            case 6:
                if (((ShadowAdjustLayout) this.target).getTargetLayer() != null) {
                    LayerImageView targetLayer7 = ((ShadowAdjustLayout) this.target).getTargetLayer();
                    Intrinsics.checkNotNull(targetLayer7);
                    targetLayer7.setShadowRed(value / 100);
                    return;
                }
                return;
            default:
                // Any other mode throws a NullPointerException.
                throw null;
        }
    }
}
