// Stand-in for the Spotlight library (com.takusemba.spotlight): target start/end events.
package com.takusemba.spotlight;

public interface OnTargetListener {
    void onStarted();

    void onEnded();
}
