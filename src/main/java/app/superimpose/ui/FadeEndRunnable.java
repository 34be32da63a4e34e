/*
 * End action for BackgroundFadeRunnable's fade. It undoes the fade and removes the temporary
 * snapshot background from the main image view, then passes the cutting view's bitmap through
 * updateFromBitmap again.
 */
package app.superimpose.ui;

import com.dalnotix.superimpose.EditableCuttingView;

import kotlin.jvm.internal.Intrinsics;

public final class FadeEndRunnable implements Runnable {
  public final EditableCuttingView view;
  public final BackgroundFadeRunnable fadeRunnable;

  public FadeEndRunnable(final EditableCuttingView view, final BackgroundFadeRunnable fadeRunnable) {
    this.view = view;
    this.fadeRunnable = fadeRunnable;
  }

  @Override
  public final void run() {
    // The fade animated alpha down to 0, so without this line the cutting view would stay
    // invisible.
    view.setAlpha(1.0f);

    final CuttingImageView targetLayerView = fadeRunnable.runnable.task.owner.activity.getMainImageView();
    Intrinsics.checkNotNull(targetLayerView);
    // Removing the snapshot leaves the cutting view as the only thing drawing the image.
    targetLayerView.setBackground(null);
    // Passes the view's current bitmap back through updateFromBitmap.
    targetLayerView.cuttingView.updateFromBitmap(targetLayerView.cuttingView.displayedBitmap);
  }
}
