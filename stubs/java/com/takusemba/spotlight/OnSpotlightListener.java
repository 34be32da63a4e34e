// Stand-in for the Spotlight library (com.takusemba.spotlight): spotlight start/end events.
package com.takusemba.spotlight;

public interface OnSpotlightListener {
    void onStarted();

    void onEnded();
}
