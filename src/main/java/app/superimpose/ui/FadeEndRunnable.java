package app.superimpose.ui;

import com.dalnotix.superimpose.EditableCuttingView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Undoes the temporary fade state that BackgroundFadeRunnable set up.
 */
public final class FadeEndRunnable implements Runnable {
  public final EditableCuttingView view;
  public final BackgroundFadeRunnable fadeRunnable;

  public FadeEndRunnable(final EditableCuttingView view, final BackgroundFadeRunnable fadeRunnable) {
    this.view = view;
    this.fadeRunnable = fadeRunnable;
  }

  @Override
  public final void run() {
    final EditableCuttingView cuttingView = view;
    Intrinsics.checkNotNullExpressionValue(cuttingView, "this");
    // Full opacity comes back before the backdrop is cleared, so the image does not disappear in
    // between.
    cuttingView.setAlpha(1.0f);

    final CuttingImageView targetLayerView = fadeRunnable.runnable.holder.owner.activity.getMainImageView();
    Intrinsics.checkNotNull(targetLayerView);
    targetLayerView.setBackground(null);
    final CuttingImageView targetLayerView2 = fadeRunnable.runnable.holder.owner.activity.getMainImageView();
    Intrinsics.checkNotNull(targetLayerView2);
    final EditableCuttingView cuttingView2 = targetLayerView2.cuttingView;
    final CuttingImageView targetLayerView3 = fadeRunnable.runnable.holder.owner.activity.getMainImageView();
    Intrinsics.checkNotNull(targetLayerView3);
    // Passes the view's current bitmap back through setBitmap.
    cuttingView2.updateFromBitmap(targetLayerView3.cuttingView.displayedBitmap);
  }
}
