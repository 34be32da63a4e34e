package app.superimpose.ui;

/**
 * Both callbacks are empty, so calls to either have no effect.
 */
public final class NoOpListenerB implements i.a.a.b {
  @Override
  public void a() {

  }

  @Override
  public void b() {

  }
}
