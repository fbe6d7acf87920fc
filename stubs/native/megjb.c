/* Stand-in for the carrier billing SDK's native library libmegjb.so (not shipped here): the app only loads it. */
void megjb_stub(void) {}
