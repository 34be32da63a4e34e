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
    public final int mode;
    public final Object activity;
    /**
     * Read on every click, so a later change to its element field is picked up.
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
                ((LayerImageView) ((Ref.ObjectRef) this.layerRef).element).changeBrightness(0.0f);
                ((EditActivity) this.activity).getLayerListView().changeThumbnail((LayerImageView) ((Ref.ObjectRef) this.layerRef).element);
                // The activity's colorController must already exist, since its sliders are read
                // here.
                EditActivity activity = (EditActivity) this.activity;
                ImageColorAdjustView imageColorAdjustView = activity.colorController;
                Intrinsics.checkNotNull(imageColorAdjustView);
                Slider brightnessSlider = imageColorAdjustView.getBrightnessSlider();
                Intrinsics.checkNotNull(brightnessSlider);
                brightnessSlider.setValue(0.0f);
                return;
            case 1:
                LayerImageView layerImageView = (LayerImageView) ((Ref.ObjectRef) this.layerRef).element;
                Intrinsics.checkNotNull(layerImageView);
                layerImageView.changeContrast(0.0f);
                ((EditActivity) this.activity).getLayerListView().changeThumbnail((LayerImageView) ((Ref.ObjectRef) this.layerRef).element);
                ImageColorAdjustView imageColorAdjustView2 = ((EditActivity) this.activity).colorController;
                Intrinsics.checkNotNull(imageColorAdjustView2);
                Slider contrastSlider = imageColorAdjustView2.getContrastSlider();
                Intrinsics.checkNotNull(contrastSlider);
                contrastSlider.setValue(0.0f);
                return;
            case 2:
                // Saturation is the one case that moves the slider first and never calls a change
                // method on the layer itself.
                ImageColorAdjustView imageColorAdjustView3 = ((EditActivity) this.activity).colorController;
                Intrinsics.checkNotNull(imageColorAdjustView3);
                Slider saturationSlider = imageColorAdjustView3.getSaturationSlider();
                Intrinsics.checkNotNull(saturationSlider);
                // Neutral saturation is 100 on this slider, while brightness, contrast and hue
                // reset to 0.
                saturationSlider.setValue(100.0f);
                LayerImageView saturationLayer = (LayerImageView) ((Ref.ObjectRef) this.layerRef).element;
                ((EditActivity) this.activity).getLayerListView().changeThumbnail((LayerImageView) ((Ref.ObjectRef) this.layerRef).element);
                return;
            case 3:
                LayerImageView layerImageView2 = (LayerImageView) ((Ref.ObjectRef) this.layerRef).element;
                Intrinsics.checkNotNull(layerImageView2);
                layerImageView2.changeHue(0.0f);
                ((EditActivity) this.activity).getLayerListView().changeThumbnail((LayerImageView) ((Ref.ObjectRef) this.layerRef).element);
                ImageColorAdjustView imageColorAdjustView4 = ((EditActivity) this.activity).colorController;
                Intrinsics.checkNotNull(imageColorAdjustView4);
                Slider hueSlider = imageColorAdjustView4.getHueSlider();
                Intrinsics.checkNotNull(hueSlider);
                hueSlider.setValue(0.0f);
                return;
            case 4:
                LayerImageView layerImageView3 = (LayerImageView) ((Ref.ObjectRef) this.layerRef).element;
                Intrinsics.checkNotNull(layerImageView3);
                // The layer's blur and the slider are given different values: 0.35 on the layer, 1
                // on the slider.
                layerImageView3.changeBlur(0.35f);
                ((EditActivity) this.activity).getLayerListView().changeThumbnail((LayerImageView) ((Ref.ObjectRef) this.layerRef).element);
                ImageColorAdjustView imageColorAdjustView5 = ((EditActivity) this.activity).colorController;
                Intrinsics.checkNotNull(imageColorAdjustView5);
                Slider blurSlider = imageColorAdjustView5.getBlurSlider();
                Intrinsics.checkNotNull(blurSlider);
                blurSlider.setValue(1.0f);
                return;
            case 5:
                LayerImageView layerImageView4 = (LayerImageView) ((Ref.ObjectRef) this.layerRef).element;
                Intrinsics.checkNotNull(layerImageView4);
                // Edge fade resets to 1, not 0, on both the layer and the slider.
                layerImageView4.setmEdgeFade(1);
                ((EditActivity) this.activity).getLayerListView().changeThumbnail((LayerImageView) ((Ref.ObjectRef) this.layerRef).element);
                ImageColorAdjustView imageColorAdjustView6 = ((EditActivity) this.activity).colorController;
                Intrinsics.checkNotNull(imageColorAdjustView6);
                Slider edgeFadeSlider = imageColorAdjustView6.getEdgeFadeSlider();
                Intrinsics.checkNotNull(edgeFadeSlider);
                edgeFadeSlider.setValue(1.0f);
                return;
            case 6:
                LayerImageView layerImageView5 = (LayerImageView) ((Ref.ObjectRef) this.layerRef).element;
                Intrinsics.checkNotNull(layerImageView5);
                layerImageView5.setAlpha(1.0f);
                ((EditActivity) this.activity).getLayerListView().changeThumbnail((LayerImageView) ((Ref.ObjectRef) this.layerRef).element);
                ImageColorAdjustView imageColorAdjustView7 = ((EditActivity) this.activity).colorController;
                Intrinsics.checkNotNull(imageColorAdjustView7);
                imageColorAdjustView7.getOpacitySlider().setValue(1.0f);
                return;
            default:
                // Any other mode throws a NullPointerException.
                throw null;
        }
    }
}
