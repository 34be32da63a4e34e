/*
 * Spotlight target listener whose start and end callbacks both do nothing.
 */
package app.superimpose.ui;

import com.takusemba.spotlight.OnTargetListener;

public final class CoachMarkTargetListener implements OnTargetListener {
  @Override
  public void onStarted() {

  }

  @Override
  public void onEnded() {

  }
}
