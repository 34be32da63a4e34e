package app.superimpose.ui;

/**
 * Both callbacks are empty, so calls to either have no effect.
 */
public final class NoOpListenerA implements i.a.a.c {
  @Override
  public void a() {

  }

  @Override
  public void b() {

  }
}
