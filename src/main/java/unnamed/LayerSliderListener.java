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
    public final Object layerRef;

    public LayerSliderListener(int mode, Object layerRef) {
        this.mode = mode;
        this.layerRef = layerRef;
    }

    @Override // com.google.android.material.slider.Slider.OnChangeListener
    public final void onValueChange(@NonNull Slider source, float value, boolean fromUser) {
        // The layer is read from layerRef on each call, so the listener follows whatever layer
        // element holds at that moment.
        switch (this.mode) {
            case 0:
                LayerImageView layerImageView = (LayerImageView) ((Ref.ObjectRef) this.layerRef).element;
                Intrinsics.checkNotNull(layerImageView);
                // Edge fade truncates toward zero, e.g. 3.9 becomes 3.
                layerImageView.setmEdgeFade((int) value);
                return;
            case 1:
                LayerImageView layerImageView2 = (LayerImageView) ((Ref.ObjectRef) this.layerRef).element;
                Intrinsics.checkNotNull(layerImageView2);
                layerImageView2.setAlpha(value);
                return;
            case 2:
                LayerImageView layerImageView3 = (LayerImageView) ((Ref.ObjectRef) this.layerRef).element;
                Intrinsics.checkNotNull(layerImageView3);
                // Brightness, contrast and saturation divide by 100, e.g. 50 becomes 0.5 and 100
                // becomes 1.0.
                layerImageView3.changeBrightness(value / 100);
                return;
            case 3:
                LayerImageView layerImageView4 = (LayerImageView) ((Ref.ObjectRef) this.layerRef).element;
                Intrinsics.checkNotNull(layerImageView4);
                layerImageView4.changeContrast(value / 100);
                return;
            case 4:
                LayerImageView layerImageView5 = (LayerImageView) ((Ref.ObjectRef) this.layerRef).element;
                Intrinsics.checkNotNull(layerImageView5);
                layerImageView5.changeSaturation(value / 100);
                return;
            case 5:
                LayerImageView layerImageView6 = (LayerImageView) ((Ref.ObjectRef) this.layerRef).element;
                Intrinsics.checkNotNull(layerImageView6);
                // Hue and alpha pass through unscaled.
                layerImageView6.changeHue(value);
                return;
            case 6:
                LayerImageView layerImageView7 = (LayerImageView) ((Ref.ObjectRef) this.layerRef).element;
                Intrinsics.checkNotNull(layerImageView7);
                // Blur divides by 4, e.g. 2 becomes 0.5.
                layerImageView7.changeBlur(value / 4);
                return;
            default:
                // Any other mode throws a NullPointerException.
                throw null;
        }
    }
}
