/*
 * Keeps the appOpenAd and isShowingAd fields of a shared AppOpenManager in step with one app-open
 * ad's full-screen lifecycle, and asks for a new ad once the current one is dismissed.
 */
package app.superimpose.ui;

import com.dalnotix.superimpose.AppOpenManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class AppOpenAdListener extends FullScreenContentCallback {
  public final AppOpenManager manager;

  public AppOpenAdListener(final AppOpenManager manager) {
    super();
    this.manager = manager;
  }

  @Override
  public void onAdDismissedFullScreenContent() {
    // The shown ad is cleared before loadAd, so the manager holds no already-used ad while a fresh
    // one is requested.
    this.manager.appOpenAd = null;
    this.manager.isShowingAd = false;
    manager.loadAd();
  }

  /**
   * A failure to show leaves both manager fields as they were.
   */
  @Override
  public void onAdFailedToShowFullScreenContent(final AdError adError) {
  }

  @Override
  public void onAdShowedFullScreenContent() {
    this.manager.isShowingAd = true;
  }
}
