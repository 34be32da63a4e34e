/*
 * Touch listener for an edit-screen slider. On release, the layer list regenerates the thumbnail
 * for whichever layer sits in layerRef, and only after that are the controls shown again.
 * activity.colorController is looked up anew in both callbacks.
 */
package app.superimpose.ui;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;
import com.dalnotix.superimpose.EditActivity;
import com.dalnotix.superimpose.LayerImageView;
import com.dalnotix.superimpose.LayerListRecyclerView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Hides the colour controls while this slider is in use and restores them afterwards.
 */
public final class HueSliderTouchListener implements Slider.OnSliderTouchListener {
  public final EditActivity activity;
  /**
   * A Kotlin Ref shared with the creator, so the listener sees any layer stored into element after
   * construction.
   */
  public final Ref.ObjectRef<LayerImageView> layerRef;

  public HueSliderTouchListener(final EditActivity activity, final Ref.ObjectRef<LayerImageView> layerRef) {
    this.activity = activity;
    this.layerRef = layerRef;
  }

  @Override
  public void onStartTrackingTouch(@NonNull final Slider slider) {
    final ImageColorAdjustView colorController = activity.colorController;
    Intrinsics.checkNotNull(colorController);
    colorController.hideControls();
    // Re-shown after hideControls, so the slider in use is still visible.
    slider.setVisibility(View.VISIBLE);
  }

  @Override
  public void onStopTrackingTouch(@NonNull final Slider slider) {
    final LayerListRecyclerView layerListView = activity.getLayerListView();
    final LayerImageView layerView = layerRef.element;
    // A null element throws before the thumbnail is regenerated, and the controls then stay
    // hidden.
    Intrinsics.checkNotNull(layerView);
    // Refreshes the layer held in layerRef.element before bringing back the controls that the
    // touch hid.
    layerListView.changeThumbnail(layerView);
    final ImageColorAdjustView colorController = activity.colorController;
    Intrinsics.checkNotNull(colorController);
    colorController.showControls();
  }
}
