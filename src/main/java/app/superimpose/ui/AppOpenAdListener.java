package app.superimpose.ui;

import com.dalnotix.superimpose.AppOpenManager;

public final class AppOpenAdListener extends i.e.b.c.a.m_2 {
  public final AppOpenManager manager;

  public AppOpenAdListener(final AppOpenManager manager) {
    super();
    this.manager = manager;
  }

  /**
   * Drops the current ad and clears the showing flag before requesting the next ad.
   */
  @Override
  public void a() {
    this.manager.appOpenAd = null;
    this.manager.isShowingAd = false;
    manager.loadAd();
  }

  @Override
  public void b(final i.e.b.c.a.a adError) {
    o.o.b.d.e(adError, "adError");
  }

  @Override
  public void c() {
    // Marks an ad as on screen.
    this.manager.isShowingAd = true;
  }
}
