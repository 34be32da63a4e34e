/* Stand-in for the ailia inference SDK's native library (libailia): only loadable, so that
   System.loadLibrary("ailia") succeeds; the inference stand-in is axip.ailia.AiliaModel. */
int ailia_stub_loaded(void) { return 1; }
