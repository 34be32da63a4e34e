package unnamed;

import android.view.View;

import com.google.android.material.slider.Slider;
import com.dalnotix.superimpose.EditActivity;
import com.dalnotix.superimpose.LayerImageView;

import app.superimpose.ui.ImageColorAdjustView;

/**
 * Resets one colour adjustment of the layer held in layerRef.e and moves the matching slider to
 * its neutral position; mode picks the adjustment: 0 brightness, 1 contrast, 2 saturation, 3 hue,
 * 4 blur, 5 edge fade, 6 opacity.
 */
public final class EditResetClickListener implements View.OnClickListener {
    public final int mode;
    public final Object activity;
    /**
     * Read on every click, so a later change to its e field is picked up.
     */
    public final Object layerRef;

    public EditResetClickListener(int mode, Object activity, Object layerRef) {
        this.mode = mode;
        this.activity = activity;
        this.layerRef = layerRef;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Apart from saturation, each case first changes the layer, then refreshes it in the layer
        // list, then moves the slider.
        switch (this.mode) {
            case 0:
                ((LayerImageView) ((o.o.b.f) this.layerRef).e).changeBrightness(0.0f);
                ((EditActivity) this.activity).getLayerListView().refreshLayer((LayerImageView) ((o.o.b.f) this.layerRef).e);
                // The activity's cutController must already exist, since its sliders are read
                // here.
                EditActivity activity = (EditActivity) this.activity;
                ImageColorAdjustView imageColorAdjustView = activity.cutController;
                o.o.b.d.c(imageColorAdjustView);
                Slider brightnessSlider = imageColorAdjustView.getBrightnessSlider();
                o.o.b.d.c(brightnessSlider);
                brightnessSlider.setValue(0.0f);
                return;
            case 1:
                LayerImageView layerImageView = (LayerImageView) ((o.o.b.f) this.layerRef).e;
                o.o.b.d.c(layerImageView);
                layerImageView.changeContrast(0.0f);
                ((EditActivity) this.activity).getLayerListView().refreshLayer((LayerImageView) ((o.o.b.f) this.layerRef).e);
                ImageColorAdjustView imageColorAdjustView2 = ((EditActivity) this.activity).cutController;
                o.o.b.d.c(imageColorAdjustView2);
                Slider contrastSlider = imageColorAdjustView2.getContrastSlider();
                o.o.b.d.c(contrastSlider);
                contrastSlider.setValue(0.0f);
                return;
            case 2:
                // Saturation is the one case that moves the slider first and never calls a change
                // method on the layer itself.
                ImageColorAdjustView imageColorAdjustView3 = ((EditActivity) this.activity).cutController;
                o.o.b.d.c(imageColorAdjustView3);
                Slider saturationSlider = imageColorAdjustView3.getSaturationSlider();
                o.o.b.d.c(saturationSlider);
                // Neutral saturation is 100 on this slider, while brightness, contrast and hue
                // reset to 0.
                saturationSlider.setValue(100.0f);
                LayerImageView saturationLayer = (LayerImageView) ((o.o.b.f) this.layerRef).e;
                ((EditActivity) this.activity).getLayerListView().refreshLayer((LayerImageView) ((o.o.b.f) this.layerRef).e);
                return;
            case 3:
                LayerImageView layerImageView2 = (LayerImageView) ((o.o.b.f) this.layerRef).e;
                o.o.b.d.c(layerImageView2);
                layerImageView2.changeHue(0.0f);
                ((EditActivity) this.activity).getLayerListView().refreshLayer((LayerImageView) ((o.o.b.f) this.layerRef).e);
                ImageColorAdjustView imageColorAdjustView4 = ((EditActivity) this.activity).cutController;
                o.o.b.d.c(imageColorAdjustView4);
                Slider hueSlider = imageColorAdjustView4.getHueSlider();
                o.o.b.d.c(hueSlider);
                hueSlider.setValue(0.0f);
                return;
            case 4:
                LayerImageView layerImageView3 = (LayerImageView) ((o.o.b.f) this.layerRef).e;
                o.o.b.d.c(layerImageView3);
                // The layer's blur and the slider are given different values: 0.35 on the layer, 1
                // on the slider.
                layerImageView3.changeBlur(0.35f);
                ((EditActivity) this.activity).getLayerListView().refreshLayer((LayerImageView) ((o.o.b.f) this.layerRef).e);
                ImageColorAdjustView imageColorAdjustView5 = ((EditActivity) this.activity).cutController;
                o.o.b.d.c(imageColorAdjustView5);
                Slider blurSlider = imageColorAdjustView5.getBlurSlider();
                o.o.b.d.c(blurSlider);
                blurSlider.setValue(1.0f);
                return;
            case 5:
                LayerImageView layerImageView4 = (LayerImageView) ((o.o.b.f) this.layerRef).e;
                o.o.b.d.c(layerImageView4);
                // Edge fade resets to 1, not 0, on both the layer and the slider.
                layerImageView4.setmEdgeFade(1);
                ((EditActivity) this.activity).getLayerListView().refreshLayer((LayerImageView) ((o.o.b.f) this.layerRef).e);
                ImageColorAdjustView imageColorAdjustView6 = ((EditActivity) this.activity).cutController;
                o.o.b.d.c(imageColorAdjustView6);
                Slider edgeFadeSlider = imageColorAdjustView6.getEdgeFadeSlider();
                o.o.b.d.c(edgeFadeSlider);
                edgeFadeSlider.setValue(1.0f);
                return;
            case 6:
                LayerImageView layerImageView5 = (LayerImageView) ((o.o.b.f) this.layerRef).e;
                o.o.b.d.c(layerImageView5);
                layerImageView5.setAlpha(1.0f);
                ((EditActivity) this.activity).getLayerListView().refreshLayer((LayerImageView) ((o.o.b.f) this.layerRef).e);
                ImageColorAdjustView imageColorAdjustView7 = ((EditActivity) this.activity).cutController;
                o.o.b.d.c(imageColorAdjustView7);
                imageColorAdjustView7.getOpacitySlider().setValue(1.0f);
                return;
            default:
                // Any other mode throws a NullPointerException.
                throw null;
        }
    }
}
