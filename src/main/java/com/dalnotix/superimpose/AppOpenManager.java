package com.dalnotix.superimpose;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.superimpose.ui.AppOpenAdListener;

import i.e.b.a.a.b;
import i.e.b.c.a.o_2;
import i.e.b.c.a.v.a;
import i.e.b.c.e.a.bb;
import i.e.b.c.e.a.dk2;
import i.e.b.c.e.a.dn2;
import i.e.b.c.e.a.en2;
import i.e.b.c.e.a.ik2;
import i.e.b.c.e.a.kl2;
import i.e.b.c.e.a.nk2;
import i.e.b.c.e.a.tk2;
import i.e.b.c.e.a.vf2;
import i.e.b.c.e.a.wj2;
import i.e.b.c.e.a.yj2;

import java.util.Date;

/** Prefetches App Open Ads. */
public final class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {


    /**
     * Holds the last loaded ad, or null before the first load succeeds; its type is used as it
     * stands.
     */
    public a appOpenAd = null;
    public a.a_2 loadCallback = null;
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
                appOpenAd.a(currentActivity, callback);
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
                new a.a_2() {
                    /**
                     * Called when an app open ad has loaded.
                     *
                     * @param ad the loaded app open ad.
                     */
                    @Override
                    public void b(a ad) {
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
                    public void a(o_2 loadAdError) {
                    }
                };
        // Build the request with a test device and load the ad into the callback.
        dn2 requestBuilder = new dn2();
        requestBuilder.d.add("B3EEABB8EE11C2BE770B684D95219ECB");
        en2 request = new en2(requestBuilder);
        b.g(null, "Context cannot be null.");
        b.g("ca-app-pub-3940256099942544/3419835294", "adUnitId cannot be null.");
        bb adapterFactory = new bb();
        try {
            yj2 adSize = yj2.w();
            ik2 clientFactory = tk2.j.b;
            kl2 adManager = (kl2) new nk2(clientFactory, null, adSize, "ca-app-pub-3940256099942544/3419835294", adapterFactory).b(null, false);
            adManager.N3(new dk2(1));
            adManager.G3(new vf2(loadCallback, "ca-app-pub-3940256099942544/3419835294"));
            adManager.V2(wj2.a(null, request));
        } catch (RemoteException exception) {
            // The failure is only logged; appOpenAd keeps its old value, so a later onStart tries
            // to load again.
            i.e.b.c.b.l.a.M1("#007 Could not call remote method.", exception);
        }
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
