package app.superimpose.ui;

import com.dalnotix.superimpose.BackgroundRemovalTask;

public final class CutActivityRunnable implements Runnable {
  public final BackgroundRemovalTask holder;

  public CutActivityRunnable(final BackgroundRemovalTask holder) {
    this.holder = holder;
  }

  /**
   * View changes belong on the UI thread, so they are passed to runOnUiThread.
   */
  @Override
  public final void run() {
    // Apply background to cuttingView
    holder.owner.activity.runOnUiThread(new BackgroundFadeRunnable(this));

  }
}
