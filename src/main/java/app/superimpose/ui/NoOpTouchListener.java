/*
 * Implements CuttingImageView's touch callbacks for down, up and move with empty bodies, so every
 * event passed to it is ignored.
 */
package app.superimpose.ui;

import android.view.MotionEvent;
import android.view.View;

public final class NoOpTouchListener implements CuttingImageView.TouchListener {
  @Override
  public void onTouchDown(final View v, final MotionEvent event) {

  }

  @Override
  public void onTouchUp(final View v, final MotionEvent event) {

  }

  @Override
  public void onTouchMove(final View v, final MotionEvent event) {

  }
}
