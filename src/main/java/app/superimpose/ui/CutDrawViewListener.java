package app.superimpose.ui;

import com.dalnotix.superimpose.CustomDrawView;
import com.dalnotix.superimpose.CutActivity;

public final class CutDrawViewListener implements CustomDrawView.OnDrawListener {
  public final CutActivity activity;

  public CutDrawViewListener(final CutActivity activity) {
    this.activity = activity;
  }

  /**
   * Strokes are read from the drawing view by the cut screen's touch handler, so starting one
   * needs no action here.
   */
  @Override
  public void onDrawStart() {

  }

  @Override
  public void onDrawEnd() {

  }

  /**
   * Cancelling a draw has no effect.
   */
  @Override
  public void onDrawCancel() {

  }
}
