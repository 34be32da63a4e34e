/*
 * Ad listener whose six callbacks, onAdFailedToLoad included, all have empty bodies, so attaching
 * it changes nothing about how an ad loads or shows.
 */
package app.superimpose.ui;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Every callback except onAdFailedToLoad has an empty body.
 */
public final class AdErrorLogger extends AdListener {
  @Override
  public void onAdClosed() {

  }

  @Override
  public void onAdLeftApplication() {

  }

  @Override
  public void onAdOpened() {

  }

  /**
   * The adError argument is received and then dropped.
   */
  @Override
  public void onAdFailedToLoad(final LoadAdError adError) {

  }

  @Override
  public void onAdLoaded() {

  }

  @Override
  public void onAdClicked() {

  }
}
