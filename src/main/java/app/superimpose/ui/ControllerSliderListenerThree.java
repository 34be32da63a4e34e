package app.superimpose.ui;

import com.google.android.material.slider.Slider;

/**
 * a() narrows the controller to this slider; b() returns it to the dimmed overlay.
 */
public final class ControllerSliderListenerThree implements i.e.b.d.x.b {
  public final ShadowAdjustLayout controller;

  public ControllerSliderListenerThree(final ShadowAdjustLayout controller) {
    this.controller = controller;
  }

  @Override
  public void a(final Object slider) {
    // Any argument that is not a Slider fails this cast.
    o.o.b.d.e((Slider) slider, "slider");
    controller.showSliderOnly((Slider) slider);
  }

  @Override
  public void b(final Object slider) {
    o.o.b.d.e((Slider) slider, "slider");
    controller.showDimmedOverlay();
  }
}
