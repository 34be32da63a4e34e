package app.superimpose.ui;

import android.graphics.Color;
import android.view.View;

import com.google.android.material.slider.Slider;

public final class DimBackgroundSliderListener implements i.e.b.d.x.b {
  public final ShadowAdjustLayout controller;

  public DimBackgroundSliderListener(final ShadowAdjustLayout controller) {
    this.controller = controller;
  }

  @Override
  public void a(final Object obj3) {
    o.o.b.d.e((Slider) obj3, "slider");
    // Clears the dim and hides every control, so only this slider stays visible.
    controller.setBackgroundColor(Color.TRANSPARENT);
    controller.hideAllControls();
    ((Slider) obj3).setVisibility(View.VISIBLE);
  }

  @Override
  public void b(final Object slideObject) {
    o.o.b.d.e((Slider) slideObject, "slider");
    // Restores black at alpha 128, about half opacity, together with the controls.
    controller.setBackgroundColor(Color.argb(128, 0, 0, 0));
    controller.showAllControls();
  }
}
