/*
 * Restores one shadow setting on the layer supplied by a ShadowAdjustLayout. It first moves the
 * matching slider in that layout to its reset value, then writes the same value to the layer. The
 * mode, fixed at construction, picks the setting: 0 blur radius, 1 opacity, 2 X offset, 3 Y
 * offset, 4 red, 5 green, 6 blue. This numbering differs from ShadowSliderListener's, where 0 is
 * green and 2 is blur, so the two classes cannot be paired by mode number.
 */
package unnamed;

import android.view.View;

import com.google.android.material.slider.Slider;
import com.dalnotix.superimpose.LayerImageView;
import com.dalnotix.superimpose.R;

import app.superimpose.ui.ShadowAdjustLayout;

import kotlin.jvm.internal.Intrinsics;

public final class ShadowResetClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * Holds the sliders looked up by id and also supplies the target layer.
     */
    public final ShadowAdjustLayout target;

    public ShadowResetClickListener(int mode, ShadowAdjustLayout target) {
        this.mode = mode;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The target layer is fetched once, before any slider moves. If it is null, the slider is
        // still reset and the following checkNotNull then throws.
        LayerImageView targetLayer = this.target.getTargetLayer();
        switch (this.mode) {
            case 0:
                // Sliders are looked up by id through findViewById; the string after each lookup
                // repeats that id's name.
                Slider blurSlider = this.target.findViewById(R.id.shadowBlurSeekBar);
                Intrinsics.checkNotNullExpressionValue(blurSlider, "shadowBlurSeekBar");
                blurSlider.setValue(1.0f);
                // The layer is written after setValue, so the number given here is its final value
                // even if a listener on the slider also wrote one. For example, a
                // ShadowSliderListener in mode 2 on this slider would set the radius to (int) 1.0
                // = 1, the same number.
                Intrinsics.checkNotNull(targetLayer);
                targetLayer.setmShadowBlurRadius(1);
                return;
            case 1:
                Slider opacitySlider = this.target.findViewById(R.id.ShadowOpacitySeekBar);
                Intrinsics.checkNotNullExpressionValue(opacitySlider, "ShadowOpacitySeekBar");
                opacitySlider.setValue(0.0f);
                Intrinsics.checkNotNull(targetLayer);
                // Under ShadowSliderListener's mode 3 scale of value / 10, a slider at 0 maps to
                // the same 0.0 alpha.
                targetLayer.setmShadowAlpha(0.0f);
                return;
            case 2:
                Slider offsetXSlider = this.target.findViewById(R.id.shadowOffsetXSeekBar);
                Intrinsics.checkNotNullExpressionValue(offsetXSlider, "shadowOffsetXSeekBar");
                offsetXSlider.setValue(0.0f);
                Intrinsics.checkNotNull(targetLayer);
                targetLayer.setShadowOffsetX(0.0f);
                return;
            case 3:
                Slider offsetYSlider = this.target.findViewById(R.id.shadowOffsetYSeekBar);
                Intrinsics.checkNotNullExpressionValue(offsetYSlider, "shadowOffsetYSeekBar");
                offsetYSlider.setValue(0.0f);
                Intrinsics.checkNotNull(targetLayer);
                targetLayer.setShadowOffsetY(0.0f);
                return;
            case 4:
                Slider redSlider = this.target.findViewById(R.id.shadowRedSeekBar);
                Intrinsics.checkNotNullExpressionValue(redSlider, "shadowRedSeekBar");
                redSlider.setValue(0.0f);
                Intrinsics.checkNotNull(targetLayer);
                // The colour channels reset to 0 on both the slider and the layer; on a 1/100
                // scale that is still 0.0.
                targetLayer.setShadowRed(0.0f);
                return;
            case 5:
                Slider greenSlider = this.target.findViewById(R.id.shadowGreenSeekBar);
                Intrinsics.checkNotNullExpressionValue(greenSlider, "shadowGreenSeekBar");
                greenSlider.setValue(0.0f);
                Intrinsics.checkNotNull(targetLayer);
                targetLayer.setShadowGreen(0.0f);
                return;
            case 6:
                Slider blueSlider = this.target.findViewById(R.id.shadowBlueSeekBar);
                Intrinsics.checkNotNullExpressionValue(blueSlider, "shadowBlueSeekBar");
                blueSlider.setValue(0.0f);
                Intrinsics.checkNotNull(targetLayer);
                targetLayer.setShadowBlue(0.0f);
                return;
            // Unknown modes throw a NullPointerException before any slider or layer changes.
            default:
                throw null;
        }
    }
}
