package unnamed;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;
import com.dalnotix.superimpose.LayerImageView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Forwards a layer slider's value to the layer in layerRef.element; mode picks the property: 0
 * edge fade, 1 alpha, 2 brightness, 3 contrast, 4 saturation, 5 hue, 6 blur.
 */
public final class LayerSliderListener implements Slider.OnChangeListener {
    public final int mode;
    public final Ref.ObjectRef<LayerImageView> layerRef;

    public LayerSliderListener(int mode, Ref.ObjectRef<LayerImageView> layerRef) {
        this.mode = mode;
        this.layerRef = layerRef;
    }

    @Override // com.google.android.material.slider.Slider.OnChangeListener
    public final void onValueChange(@NonNull Slider source, float value, boolean fromUser) {
        // The layer is read from layerRef on each call, so the listener follows whatever layer
        // element holds at that moment.
        LayerImageView layerImageView = this.layerRef.element;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNull(layerImageView);
                // Edge fade truncates toward zero, e.g. 3.9 becomes 3.
                layerImageView.setmEdgeFade((int) value);
                return;
            case 1:
                Intrinsics.checkNotNull(layerImageView);
                layerImageView.setAlpha(value);
                return;
            case 2:
                Intrinsics.checkNotNull(layerImageView);
                // Brightness, contrast and saturation divide by 100, e.g. 50 becomes 0.5 and 100
                // becomes 1.0.
                layerImageView.changeBrightness(value / 100);
                return;
            case 3:
                Intrinsics.checkNotNull(layerImageView);
                layerImageView.changeContrast(value / 100);
                return;
            case 4:
                Intrinsics.checkNotNull(layerImageView);
                layerImageView.changeSaturation(value / 100);
                return;
            case 5:
                Intrinsics.checkNotNull(layerImageView);
                // Hue and alpha pass through unscaled.
                layerImageView.changeHue(value);
                return;
            case 6:
                Intrinsics.checkNotNull(layerImageView);
                // Blur divides by 4, e.g. 2 becomes 0.5.
                layerImageView.changeBlur(value / 4);
                return;
            default:
                // Any other mode throws a NullPointerException.
                throw null;
        }
    }
}
