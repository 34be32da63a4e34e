/*
 * Finishes an automatic cut on screen. A snapshot of the cutting view's bitmap becomes the main
 * image view's background and the progress bar is removed. The cutting view then fades out over
 * 300 ms, with FadeEndRunnable queued for the end, and the window accepts touches again.
 */
package app.superimpose.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.dalnotix.superimpose.EditableCuttingView;

import kotlin.jvm.internal.Intrinsics;

public final class BackgroundFadeRunnable implements Runnable {
  public final AutoCutResultRunnable runnable;

  public BackgroundFadeRunnable(final AutoCutResultRunnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public final void run() {
    final CuttingImageView targetLayerView = runnable.task.owner.activity.getMainImageView();
    Intrinsics.checkNotNull(targetLayerView);
    final Bitmap bitmap = targetLayerView.cuttingView.displayedBitmap;
    // With the snapshot drawn behind it, the image stays visible while the cutting view above
    // turns transparent.
    final Drawable background = new BitmapDrawable(runnable.task.owner.activity.getResources(), bitmap);
    targetLayerView.setBackground(background);

    ProgressBar progressBar = runnable.task.owner.activity.progressBar;
    if (progressBar == null) {
      // This Kotlin intrinsic always throws, so the throw null after it is never reached.
      Intrinsics.throwUninitializedPropertyAccessException("progressBar");
      throw null;
    }
    progressBar.setVisibility(View.GONE);
    // Fade out cuttingView; FadeEndRunnable restores it afterwards
    final EditableCuttingView cuttingView = targetLayerView.cuttingView;
    cuttingView.animate().setDuration(300L).alpha(0f).withEndAction(new FadeEndRunnable(cuttingView, this));
    // This runs straight away, not when the fade ends, so touches resume while the animation is
    // still playing.
    runnable.task.owner.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
  }
}
