package unnamed;

import android.view.View;

import com.google.android.material.slider.Slider;
import com.dalnotix.superimpose.LayerImageView;
import com.dalnotix.superimpose.R;

import app.superimpose.ui.ShadowAdjustLayout;

import kotlin.jvm.internal.Intrinsics;

/**
 * Resets one shadow property, on both its slider and the target layer; mode picks the property: 0
 * blur, 1 opacity, 2 offset X, 3 offset Y, 4 red, 5 green, 6 blue. This numbering differs from the
 * slider listener's.
 */
public final class ShadowResetClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public ShadowResetClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Each case moves the slider first and then writes the same reset value straight to the
        // layer.
        switch (this.mode) {
            case 0:
                // Sliders are looked up by id through findViewById; the string after each lookup
                // repeats that id's name.
                Slider slider = (Slider) ((ShadowAdjustLayout) this.target).findViewById(R.id.shadowBlurSeekBar);
                Intrinsics.checkNotNullExpressionValue(slider, "shadowBlurSeekBar");
                // Blur resets to 1, not 0, matching the slider listener, which never sends a
                // radius below 1.
                slider.setValue(1.0f);
                // Needs a target layer to be set; unlike the slider listener, there is no branch
                // for null here.
                LayerImageView targetLayer = ((ShadowAdjustLayout) this.target).getTargetLayer();
                Intrinsics.checkNotNull(targetLayer);
                targetLayer.setmShadowBlurRadius(1);
                return;
            case 1:
                Slider slider2 = (Slider) ((ShadowAdjustLayout) this.target).findViewById(R.id.ShadowOpacitySeekBar);
                Intrinsics.checkNotNullExpressionValue(slider2, "ShadowOpacitySeekBar");
                // Opacity, offsets and colour channels all reset to 0 on both slider and layer.
                slider2.setValue(0.0f);
                LayerImageView targetLayer2 = ((ShadowAdjustLayout) this.target).getTargetLayer();
                Intrinsics.checkNotNull(targetLayer2);
                targetLayer2.setmShadowAlpha(0.0f);
                return;
            case 2:
                Slider slider3 = (Slider) ((ShadowAdjustLayout) this.target).findViewById(R.id.shadowOffsetXSeekBar);
                Intrinsics.checkNotNullExpressionValue(slider3, "shadowOffsetXSeekBar");
                slider3.setValue(0.0f);
                LayerImageView targetLayer3 = ((ShadowAdjustLayout) this.target).getTargetLayer();
                Intrinsics.checkNotNull(targetLayer3);
                targetLayer3.setShadowOffsetX(0.0f);
                return;
            case 3:
                Slider slider4 = (Slider) ((ShadowAdjustLayout) this.target).findViewById(R.id.shadowOffsetYSeekBar);
                Intrinsics.checkNotNullExpressionValue(slider4, "shadowOffsetYSeekBar");
                slider4.setValue(0.0f);
                LayerImageView targetLayer4 = ((ShadowAdjustLayout) this.target).getTargetLayer();
                Intrinsics.checkNotNull(targetLayer4);
                targetLayer4.setShadowOffsetY(0.0f);
                return;
            case 4:
                Slider slider5 = (Slider) ((ShadowAdjustLayout) this.target).findViewById(R.id.shadowRedSeekBar);
                Intrinsics.checkNotNullExpressionValue(slider5, "shadowRedSeekBar");
                slider5.setValue(0.0f);
                LayerImageView targetLayer5 = ((ShadowAdjustLayout) this.target).getTargetLayer();
                Intrinsics.checkNotNull(targetLayer5);
                targetLayer5.setShadowRed(0.0f);
                return;
            case 5:
                Slider slider6 = (Slider) ((ShadowAdjustLayout) this.target).findViewById(R.id.shadowGreenSeekBar);
                Intrinsics.checkNotNullExpressionValue(slider6, "shadowGreenSeekBar");
                slider6.setValue(0.0f);
                LayerImageView targetLayer6 = ((ShadowAdjustLayout) this.target).getTargetLayer();
                Intrinsics.checkNotNull(targetLayer6);
                targetLayer6.setShadowGreen(0.0f);
                return;
            case 6:
                Slider slider7 = (Slider) ((ShadowAdjustLayout) this.target).findViewById(R.id.shadowBlueSeekBar);
                Intrinsics.checkNotNullExpressionValue(slider7, "shadowBlueSeekBar");
                slider7.setValue(0.0f);
                LayerImageView targetLayer7 = ((ShadowAdjustLayout) this.target).getTargetLayer();
                Intrinsics.checkNotNull(targetLayer7);
                targetLayer7.setShadowBlue(0.0f);
                return;
            default:
                // Any other mode throws a NullPointerException.
                throw null;
        }
    }
}
