/*
 * Moves the cut screen's pointer as the slider value changes, multiplying the value by a factor
 * that depends on the current cutting mode.
 */
package app.superimpose.ui;

import com.google.android.material.slider.Slider;
import com.dalnotix.superimpose.CutActivity;

import kotlin.jvm.internal.Intrinsics;

public final class CutSliderListener implements Slider.OnChangeListener {
  public final CutActivity activity;

  public CutSliderListener(final CutActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onValueChange(final Slider slider, final float value, final boolean fromUser) {
    Intrinsics.checkNotNullParameter(slider, "slider");
    final int ordinal = activity.getCuttingMode().ordinal();
    // Modes with ordinal 2 and 5 use a larger factor
    if (ordinal != 2 && ordinal != 5) {
      // The cast happens before the multiply: value 10.7 gives 10 * 3 = 30 here, or 40 in the else
      // branch. Because fromUser is not checked, programmatic changes move the pointer too.
      activity.positionPointer((int) value * 3);
    } else {
      activity.positionPointer((int) value * 4);
    }
  }
}
