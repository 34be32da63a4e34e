package app.superimpose.ui;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;

/**
 * A touch narrows the controller to this slider; release returns it to the dimmed overlay.
 */
public final class RedSliderTouchListener implements Slider.OnSliderTouchListener {
  public final ShadowAdjustLayout controller;

  public RedSliderTouchListener(final ShadowAdjustLayout controller) {
    this.controller = controller;
  }

  @Override
  public void onStartTrackingTouch(@NonNull final Slider slider) {
    controller.showSliderOnly(slider);
  }

  @Override
  public void onStopTrackingTouch(@NonNull final Slider slider) {
    controller.showDimmedOverlay();
  }
}
