/*
 * Passes a finished BackgroundRemovalTask to its owner activity's UI thread, where
 * BackgroundFadeRunnable receives this runnable and reaches the task through it.
 */
package app.superimpose.ui;

import com.dalnotix.superimpose.BackgroundRemovalTask;

public final class AutoCutResultRunnable implements Runnable {
  public final BackgroundRemovalTask task;

  public AutoCutResultRunnable(final BackgroundRemovalTask task) {
    this.task = task;
  }

  @Override
  public final void run() {
    // Apply background to cuttingView
    task.owner.activity.runOnUiThread(new BackgroundFadeRunnable(this));

  }
}
