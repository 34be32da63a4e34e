package unnamed;

import com.google.android.material.slider.Slider;
import com.dalnotix.superimpose.LayerImageView;

/**
 * Forwards a layer slider's value to the layer in layerRef.e; mode picks the property: 0 edge
 * fade, 1 alpha, 2 brightness, 3 contrast, 4 saturation, 5 hue, 6 blur.
 */
public final class LayerSliderListener implements i.e.b.d.x.a {
    public final int mode;
    public final Object layerRef;

    public LayerSliderListener(int mode, Object layerRef) {
        this.mode = mode;
        this.layerRef = layerRef;
    }

    @Override // i.e.b.d.x.a
    public final void a(Object source, float value, boolean fromUser) {
        // The layer is read from layerRef on each call, so the listener follows whatever layer e
        // holds at that moment.
        switch (this.mode) {
            case 0:
                o.o.b.d.e((Slider) source, "slider");
                LayerImageView layerImageView = (LayerImageView) ((o.o.b.f) this.layerRef).e;
                o.o.b.d.c(layerImageView);
                // Edge fade truncates toward zero, e.g. 3.9 becomes 3.
                layerImageView.setmEdgeFade((int) value);
                return;
            case 1:
                o.o.b.d.e((Slider) source, "slider");
                LayerImageView layerImageView2 = (LayerImageView) ((o.o.b.f) this.layerRef).e;
                o.o.b.d.c(layerImageView2);
                layerImageView2.setAlpha(value);
                return;
            case 2:
                o.o.b.d.e((Slider) source, "slider");
                LayerImageView layerImageView3 = (LayerImageView) ((o.o.b.f) this.layerRef).e;
                o.o.b.d.c(layerImageView3);
                // Brightness, contrast and saturation divide by 100, e.g. 50 becomes 0.5 and 100
                // becomes 1.0.
                layerImageView3.changeBrightness(value / 100);
                return;
            case 3:
                o.o.b.d.e((Slider) source, "slider");
                LayerImageView layerImageView4 = (LayerImageView) ((o.o.b.f) this.layerRef).e;
                o.o.b.d.c(layerImageView4);
                layerImageView4.changeContrast(value / 100);
                return;
            case 4:
                o.o.b.d.e((Slider) source, "slider");
                LayerImageView layerImageView5 = (LayerImageView) ((o.o.b.f) this.layerRef).e;
                o.o.b.d.c(layerImageView5);
                layerImageView5.changeSaturation(value / 100);
                return;
            case 5:
                o.o.b.d.e((Slider) source, "slider");
                LayerImageView layerImageView6 = (LayerImageView) ((o.o.b.f) this.layerRef).e;
                o.o.b.d.c(layerImageView6);
                // Hue and alpha pass through unscaled.
                layerImageView6.changeHue(value);
                return;
            case 6:
                o.o.b.d.e((Slider) source, "slider");
                LayerImageView layerImageView7 = (LayerImageView) ((o.o.b.f) this.layerRef).e;
                o.o.b.d.c(layerImageView7);
                // Blur divides by 4, e.g. 2 becomes 0.5.
                layerImageView7.changeBlur(value / 4);
                return;
            default:
                // Any other mode throws a NullPointerException.
                throw null;
        }
    }
}
