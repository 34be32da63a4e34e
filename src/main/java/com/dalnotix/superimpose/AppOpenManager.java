package com.dalnotix.superimpose;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.superimpose.ui.AppOpenAdListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/** Prefetches App Open Ads. */
public final class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    public final Application myApplication;

    /** Registers for activity callbacks and for the process lifecycle (foreground events). */
    public AppOpenManager(Application myApplication) {
        this.myApplication = myApplication;
        myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Holds the last loaded ad, or null before the first load succeeds; its type is used as it
     * stands.
     */
    public AppOpenAd appOpenAd = null;
    public AppOpenAd.AppOpenAdLoadCallback loadCallback = null;
    public Activity currentActivity;


    /**
     * While true, onStart shows nothing and goes to loadAd instead.
     */
    public boolean isShowingAd = false ;

    /** LifecycleObserver method that shows the app open ad when the app moves to foreground, or requests a new one. */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onStart() {
        // Shows the held ad only when none is on screen and it is still within its four-hour
        // window. Otherwise loadAd runs, and that returns early while a fresh ad is held.
        if (!isShowingAd && isAdAvailable()) {
            AppOpenAdListener callback = new AppOpenAdListener(this);
            if (appOpenAd != null) {
                appOpenAd.show(currentActivity, callback);
            }
        } else {
            loadAd();
        }

    }

    /** Request an ad. */
    public final void loadAd() {
        // Do not load an ad while an unused one is still valid.
        if (isAdAvailable()) {
            return;
        }

        // A new callback replaces the previous one on every load that passes the check above.
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    /**
                     * Called when an app open ad has loaded.
                     *
                     * @param ad the loaded app open ad.
                     */
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        // Stamped when the ad loads, not when it is shown, so the four-hour window
                        // in isAdAvailable counts from here.
                        loadTime = (new Date()).getTime();
                    }

                    /**
                     * Called when an app open ad has failed to load.
                     *
                     * @param loadAdError the error.
                     */
                    @Override
                    public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                    }
                };
        // Build the request with a test device and load the ad into the callback.
        AdRequest request = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        AppOpenAd.load(myApplication, "ca-app-pub-3940256099942544/3419835294", request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /** Check if ad exists and can be shown. */
    public final boolean isAdAvailable() {
        // A loaded ad is used for at most four hours.
        return appOpenAd != null && (new Date()).getTime() - this.loadTime < 14400000L;
    }

    /**
     * Milliseconds since the epoch, 0 until the first load. The limit in isAdAvailable is 4 × 60 ×
     * 60 × 1000 = 14400000.
     */
    public long loadTime = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // onStart shows the ad on whichever activity last started or resumed.
        currentActivity = activity;

    }

    @Override
    public void onActivityResumed(Activity activity) {

        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared when any activity is destroyed, not only the current one.
        currentActivity = null;
    }

}
