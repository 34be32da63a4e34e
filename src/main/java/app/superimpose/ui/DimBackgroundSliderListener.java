/*
 * While this slider is dragged, the shadow controller drops its dim backdrop and every control
 * except this slider is hidden; on release, both come back.
 */
package app.superimpose.ui;

import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;

public final class DimBackgroundSliderListener implements Slider.OnSliderTouchListener {
  public final ShadowAdjustLayout controller;

  public DimBackgroundSliderListener(final ShadowAdjustLayout controller) {
    this.controller = controller;
  }

  @Override
  public void onStartTrackingTouch(@NonNull final Slider slider) {
    // A transparent backdrop plus hidden controls leaves only this slider over the image during
    // the drag.
    controller.setBackgroundColor(Color.TRANSPARENT);
    controller.hideAllControls();
    slider.setVisibility(View.VISIBLE);
  }

  @Override
  public void onStopTrackingTouch(@NonNull final Slider slider) {
    // Alpha 128 out of 255 gives roughly half-opaque black, the dim level restored after the drag.
    controller.setBackgroundColor(Color.argb(128, 0, 0, 0));
    controller.showAllControls();
  }
}
