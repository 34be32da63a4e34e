package app.superimpose.ui;

import android.view.View;

import com.google.android.material.slider.Slider;
import com.dalnotix.superimpose.CutActivity;

public final class CutSliderListener implements i.e.b.d.x.a {
  public final CutActivity activity;

  public CutSliderListener(final CutActivity activity) {
    this.activity = activity;
  }

  @Override
  public void a(final Object slider, final float value, final boolean fromUser) {
    o.o.b.d.e((Slider) slider, "slider");
    // The ordinals follow the enum's declaration order, so reordering the modes changes which ones
    // use the factor 4.
    final int ordinal = activity.cuttingMode.ordinal();
    // Modes with ordinal 2 and 5 use a larger factor
    if (ordinal != 2 && ordinal != 5) {
      // The cast runs before the multiply: 10.7 becomes 10 and gives 30, or 40 in the other
      // branch.
      activity.positionPointer((int) value * 3);
    } else {
      final View pointerView = activity.pointerView;
      o.o.b.d.c(pointerView);
      pointerView.getLayoutParams();
      final View pointerView2 = activity.pointerView;
      o.o.b.d.c(pointerView2);
      pointerView2.getLeft();
      final View pointerView3 = activity.pointerView;
      o.o.b.d.c(pointerView3);
      pointerView3.getTop();
      activity.positionPointer((int) value * 4);
    }
  }
}
