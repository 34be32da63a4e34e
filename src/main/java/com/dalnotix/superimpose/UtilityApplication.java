package com.dalnotix.superimpose;

import android.app.Application;
import android.graphics.Bitmap;

/**
 * Holds the bitmaps passed between screens: the one to cut (for CutActivity) and the saved
 * composition (for SaveActivity). Starts the app-open ad manager.
 */
public class UtilityApplication extends Application {
    public Bitmap cuttingBitmap;
    public Bitmap editedBitmap;
    public AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager registers itself for activity callbacks and the process lifecycle, so it
        // loads or shows an ad whenever the app comes to the foreground.
        appOpenManager = new AppOpenManager(this);
    }

    public void setEditedBitmap(Bitmap editedBitmap) {
        this.editedBitmap = editedBitmap;
    }
}
