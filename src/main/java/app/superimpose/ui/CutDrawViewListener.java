package app.superimpose.ui;

import com.dalnotix.superimpose.CustomDrawView;
import com.dalnotix.superimpose.CutActivity;

import kotlin.jvm.internal.Intrinsics;

public final class CutDrawViewListener implements CustomDrawView.OnDrawListener {
  public final CutActivity activity;

  public CutDrawViewListener(final CutActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDrawStart() {
    final CuttingImageView targetLayerView = activity.getMainImageView();
    // With no target layer set, the draw event returns without touching cuttingView.
    if (targetLayerView != null) {
      Intrinsics.checkNotNull(targetLayerView);
      final ToolMode toolMode = targetLayerView.cuttingView.mode;
    }
  }

  @Override
  public void onDrawEnd() {
    final CuttingImageView targetLayerView = activity.getMainImageView();
    // With no target layer set, the draw event returns without touching cuttingView.
    if (targetLayerView != null) {
      Intrinsics.checkNotNull(targetLayerView);
      final ToolMode toolMode = targetLayerView.cuttingView.mode;
      final ToolMode eraserMode = ToolMode.MODE_ERASER;
    }
  }

  /**
   * Cancelling a draw has no effect.
   */
  @Override
  public void onDrawCancel() {

  }
}
