/*
 * Spotlight listener whose start and end callbacks both do nothing.
 */
package app.superimpose.ui;

import com.takusemba.spotlight.OnSpotlightListener;

public final class CoachMarkSpotlightListener implements OnSpotlightListener {
  @Override
  public void onStarted() {

  }

  @Override
  public void onEnded() {

  }
}
