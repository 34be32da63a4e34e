/*
 * Resets one property of the current layer in an EditActivity editor. On click it reads the layer
 * from a Ref holder and takes the activity's colorController. It then restores the property on the
 * layer, refreshes that layer's thumbnail in the layer list and moves the matching slider. Because
 * the Ref is read at click time, the layer reset is whichever one element holds then. Six of the
 * seven modes run in that order (layer, thumbnail, slider); the saturation mode only moves the
 * slider and refreshes the thumbnail.
 */
package unnamed;

import android.view.View;

import com.google.android.material.slider.Slider;
import com.dalnotix.superimpose.EditActivity;
import com.dalnotix.superimpose.LayerImageView;

import app.superimpose.ui.ImageColorAdjustView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Resets one colour adjustment of the layer held in layerRef.element and moves the matching slider
 * to its neutral position; mode picks the adjustment: 0 brightness, 1 contrast, 2 saturation, 3 hue,
 * 4 blur, 5 edge fade, 6 opacity.
 */
public final class EditResetClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; values outside 0 to 6 make onClick throw.
     */
    public final int mode;
    /**
     * Supplies colorController and the layer list whose thumbnail is redrawn after each reset.
     */
    public final EditActivity activity;
    /**
     * Read on every click, so a later change to its element field is picked up.
     */
    public final Ref.ObjectRef<LayerImageView> layerRef;

    public EditResetClickListener(int mode, EditActivity activity, Ref.ObjectRef<LayerImageView> layerRef) {
        this.mode = mode;
        this.activity = activity;
        this.layerRef = layerRef;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The layer is read once per click, so every step of a branch works on the same layer
        // object.
        LayerImageView layerImageView = this.layerRef.element;
        // colorController is read from the activity and may be null. Most branches check it only
        // just before reading a slider, after the layer has already been changed and its thumbnail
        // refreshed.
        ImageColorAdjustView imageColorAdjustView = this.activity.colorController;
        switch (this.mode) {
            case 0:
                // Unlike the other layer-changing modes, mode 0 calls the layer without a prior
                // checkNotNull, so a null element fails on this call.
                layerImageView.changeBrightness(0.0f);
                // The thumbnail is refreshed after the layer change so the list shows the reset
                // value.
                this.activity.getLayerListView().changeThumbnail(layerImageView);
                // The activity's colorController must already exist, since its sliders are read
                // here.
                Intrinsics.checkNotNull(imageColorAdjustView);
                Slider brightnessSlider = imageColorAdjustView.getBrightnessSlider();
                Intrinsics.checkNotNull(brightnessSlider);
                brightnessSlider.setValue(0.0f);
                return;
            case 1:
                Intrinsics.checkNotNull(layerImageView);
                layerImageView.changeContrast(0.0f);
                this.activity.getLayerListView().changeThumbnail(layerImageView);
                Intrinsics.checkNotNull(imageColorAdjustView);
                Slider contrastSlider = imageColorAdjustView.getContrastSlider();
                Intrinsics.checkNotNull(contrastSlider);
                contrastSlider.setValue(0.0f);
                return;
            // Saturation is not written to the layer here; the slider moves to 100 first. If that
            // slider carries a LayerSliderListener in mode 4, the value reaches the layer as 100 /
            // 100 = 1.0, before the thumbnail is redrawn.
            case 2:
                Intrinsics.checkNotNull(imageColorAdjustView);
                Slider saturationSlider = imageColorAdjustView.getSaturationSlider();
                Intrinsics.checkNotNull(saturationSlider);
                saturationSlider.setValue(100.0f);
                this.activity.getLayerListView().changeThumbnail(layerImageView);
                return;
            case 3:
                Intrinsics.checkNotNull(layerImageView);
                layerImageView.changeHue(0.0f);
                this.activity.getLayerListView().changeThumbnail(layerImageView);
                Intrinsics.checkNotNull(imageColorAdjustView);
                Slider hueSlider = imageColorAdjustView.getHueSlider();
                Intrinsics.checkNotNull(hueSlider);
                hueSlider.setValue(0.0f);
                return;
            case 4:
                Intrinsics.checkNotNull(layerImageView);
                layerImageView.changeBlur(0.35f);
                this.activity.getLayerListView().changeThumbnail(layerImageView);
                Intrinsics.checkNotNull(imageColorAdjustView);
                Slider blurSlider = imageColorAdjustView.getBlurSlider();
                Intrinsics.checkNotNull(blurSlider);
                blurSlider.setValue(1.0f);
                return;
            case 5:
                Intrinsics.checkNotNull(layerImageView);
                // Edge fade is an integer on the layer; 1 here pairs with the slider value 1.0.
                layerImageView.setmEdgeFade(1);
                this.activity.getLayerListView().changeThumbnail(layerImageView);
                Intrinsics.checkNotNull(imageColorAdjustView);
                Slider edgeFadeSlider = imageColorAdjustView.getEdgeFadeSlider();
                Intrinsics.checkNotNull(edgeFadeSlider);
                edgeFadeSlider.setValue(1.0f);
                return;
            case 6:
                Intrinsics.checkNotNull(layerImageView);
                // Opacity resets with layer alpha and slider value both at 1.0.
                layerImageView.setAlpha(1.0f);
                this.activity.getLayerListView().changeThumbnail(layerImageView);
                Intrinsics.checkNotNull(imageColorAdjustView);
                imageColorAdjustView.getOpacitySlider().setValue(1.0f);
                return;
            // Any other mode reaches throw null, a NullPointerException, before anything is reset.
            default:
                throw null;
        }
    }
}
