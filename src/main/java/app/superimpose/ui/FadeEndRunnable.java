package app.superimpose.ui;

import com.dalnotix.superimpose.EditableCuttingView;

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
    o.o.b.d.d(cuttingView, "this");
    // Full opacity comes back before the backdrop is cleared, so the image does not disappear in
    // between.
    cuttingView.setAlpha(1.0f);

    final CuttingImageView targetLayerView = fadeRunnable.runnable.holder.owner.activity.targetLayerView;
    o.o.b.d.c(targetLayerView);
    targetLayerView.setBackground(null);
    final CuttingImageView targetLayerView2 = fadeRunnable.runnable.holder.owner.activity.targetLayerView;
    o.o.b.d.c(targetLayerView2);
    final EditableCuttingView cuttingView2 = targetLayerView2.cuttingView;
    final CuttingImageView targetLayerView3 = fadeRunnable.runnable.holder.owner.activity.targetLayerView;
    o.o.b.d.c(targetLayerView3);
    // Passes the view's current bitmap back through setBitmap.
    cuttingView2.setBitmap(targetLayerView3.cuttingView.bitmap);
  }
}
