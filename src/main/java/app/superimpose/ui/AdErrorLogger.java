package app.superimpose.ui;

/**
 * Every callback except u has an empty body.
 */
public final class AdErrorLogger extends i.e.b.c.a.c {
  @Override
  public void l() {

  }

  @Override
  public void q() {

  }

  @Override
  public void y() {

  }

  @Override
  public void u(final i.e.b.c.a.o_2 adError) {
    o.o.b.d.e(adError, "adError");
    final String errorMessage = "Ad Error = " + adError;

  }

  @Override
  public void C() {

  }

  @Override
  public void D() {

  }
}
