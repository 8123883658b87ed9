/*
 * Sets up mobile ads for one Activity and keeps interstitial, rewarded and app-open ads loaded in
 * fields that the show methods read. The constructor runs SDK initialization once under a lock;
 * the first caller starts it and later callers either queue their listener or get the stored
 * status. Each load method sends a request from a default builder and stores the result through a
 * callback; failures and finished shows clear the field and start a new load. AOManager records
 * the current Activity through lifecycle callbacks so its handler f has a window to show in.
 */
package com.velvivo.studio.callblocker.smsblocker;

import a3.n_2;

import ads.InitListener;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.WindowMetrics;
import android.widget.LinearLayout;

import com.google.android.gms.internal.ads.ep;
import com.google.android.gms.internal.ads.rq;
import com.google.android.gms.internal.ads.wy;

import p2.h_2;
import p2.k_2;

import w2.u_2;
import w2.v2_2;
import w2.w2_2;
import w2.y2_2;
import w2.z2_2;

public final class Admob {
    /**
     * Used as the context for initialization, ad views, load requests and showing, for as long as
     * this object lives.
     */
    public final Activity activity;
    /**
     * Written only by the loadInterstitial callbacks; null means no interstitial is ready.
     */
    public b3.a_2 interstitialAd;
    /**
     * showRewarded reads this field and reports onAdShowFailed when it is null.
     */
    public j3.b_2 rewardedAd;
    /**
     * These static fields are not final, so each load reads whatever value is current at the
     * moment it runs.
     */
    public static String bannerAdUnitId = "ca-app-pub-3940256099942544/6300978111";
    public static String interstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712";
    public static String rewardedAdUnitId = "ca-app-pub-3940256099942544/5224354917";
    public static String nativeAdUnitId = "ca-app-pub-3940256099942544/2247696110";
    public static String appOpenAdUnitId = "ca-app-pub-3940256099942544/9257395921";

    public Admob(Activity activity) {
        this.activity = activity;
        // The listener gets this instance, so it can reach the activity and the ad fields.
        InitListener listener = new InitListener(this);
        z2_2 settingManager = z2_2.e();

        // Queue the listener if initialization is already running, or report the status if it is done
        synchronized (settingManager.a) {
            if (settingManager.c) {
                settingManager.b.add(listener);
                return;
            }
            if (settingManager.d) {
                listener.a(settingManager.d());
                return;
            }
            settingManager.c = true;
            settingManager.b.add(listener);
        }

        // This check runs only on the first-caller path, after flag c is set and the listener is
        // queued, so a null activity throws with the flag still set.
        if (activity == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        synchronized (settingManager.e) {
            // A RemoteException is logged and setup still continues with the steps below.
            try {
                settingManager.c(activity);
                settingManager.f.k2(new y2_2(settingManager));
                settingManager.f.x0(new wy());
            } catch (RemoteException e) {
                n_2.h("MobileAdsSettingManager initialization failed", e);
            }
            ep.a(activity);
            // Picks where the rest of initialization runs: the first pair of true configuration
            // checks selects an executor, and otherwise b(activity) runs on the calling thread
            // inside this lock.
            if ((Boolean) rq.a.c() && (Boolean) u_2.d.c.a(ep.Ra)) {
                n_2.b("Initializing on bg thread");
                a3.c_2.a.execute(new v2_2(settingManager, activity));
            } else if ((Boolean) rq.b.c() && (Boolean) u_2.d.c.a(ep.Ra)) {
                a3.c_2.b.execute(new w2_2(settingManager, activity));
            } else {
                n_2.b("Initializing on calling thread");
                settingManager.b(activity);
            }
        }
    }
    public final void loadBanner(LinearLayout adContainer) {
        // The view goes into the container before its unit id, size and request are set.
        h_2 adView = new h_2(activity);
        adContainer.addView(adView);
        adView.setAdUnitId(bannerAdUnitId);
        p2.g_2 adSize = getAdSize();
        adView.setAdSize(adSize);
        p2.f adRequest = new p2.f(new p2.f.a_2());
        adView.a(adRequest);
    }
    /**
     * Converts the window width from pixels to density-independent units and asks for a size of
     * that width.
     */
    private p2.g_2 getAdSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        int adWidth;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            // For example, a window 1080 pixels wide at density 2.625 gives 411.43, which the cast
            // truncates to 411.
            adWidth = (int) (bounds.width() / activity.getResources().getDisplayMetrics().density);
        } else {
            // Before API 30 the width comes from the default display's metrics.
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        }
        return p2.g_2.a(activity, adWidth);
    }

    public final void loadInterstitial() {
        p2.f adRequest = new p2.f(new p2.f.a_2());
        // l receives the failure and n receives the loaded ad.
        b3.a_2.b(activity, interstitialAdUnitId, adRequest, new b3.b_2() {
            @Override
            public void l(k_2 loadAdError) {
                interstitialAd = null;
                // Each failure clears the field and starts another load at once.
                loadInterstitial();
            }

            @Override
            public void n(Object ad) {
                // The cast assumes the callback always delivers this ad type.
                interstitialAd = (b3.a_2) ad;
            }
        });
    }

    public final void loadRewarded(){
        p2.f adRequest = new p2.f(new p2.f.a_2());
        // Reuses the interstitial callback type, but n casts the result to the rewarded type.
        j3.b_2.b(activity, rewardedAdUnitId, adRequest, new b3.b_2() {
            @Override
            public void l(k_2 loadAdError) {
                rewardedAd = null;
                loadRewarded();
            }

            @Override
            public void n(Object ad) {
                rewardedAd = (j3.b_2) ad;
            }
        });
    }



    public final void showRewarded(AdShowListener listener) {
        // With no ready ad, the listener hears onAdShowFailed straight away and no load is
        // started.
        if (rewardedAd != null) {
            // The callback is attached before d is called, so events from this show reach it.
            rewardedAd.c(new a1.a_2() {
                @Override
                public void k() {
                    // The field is cleared and a reload starts before the listener is told, so a
                    // new load is already running when onAdDismissed is called.
                    rewardedAd = null;
                    loadRewarded();
                    listener.onAdDismissed();
                }

                @Override
                public void m(p2.b_2 adError) {
                    // Unlike k, m keeps rewardedAd, so a later call can try the same ad while the
                    // new load is still pending.
                    loadRewarded();
                    listener.onAdShowFailed();
                }

                @Override
                public void j() {
                    listener.onAdShown();
                }
            });
            // The reward callback is empty, so the listener gets no reward event.
            rewardedAd.d(activity, rewardItem -> {
            });
        } else {
            listener.onAdShowFailed();
        }
    }
    public interface AdLoadListener {
        void onAdLoaded();
        void onAdLoadFailed();
        void onAdClicked();
    }
    public interface AdShowListener {
        void onAdDismissed();
        void onAdShowFailed();
        void onAdShown();
    }


    /**
     * Built once from MyApplication.onCreate. It registers with both lifecycle sources and then
     * starts the first load, so an ad may already be ready when f first runs.
     */
    public static class AOManager implements Application.ActivityLifecycleCallbacks, androidx.lifecycle.b_2 {
        public final Application application;
        public r2.a_2 appOpenAd;
        /**
         * Set in j and reset in k and m; f shows nothing while it is true.
         */
        public boolean isShowingAd = false;
        public Activity currentActivity;

        public AOManager(Application application) {
            this.application = application;
            this.application.registerActivityLifecycleCallbacks(this);
            androidx.lifecycle.u_2.v.s.a(this);
            loadAppOpenAd();
        }

        public final void loadAppOpenAd() {
            p2.f request = new p2.f(new p2.f.a_2());
            r2.a_2.b(application, appOpenAdUnitId, request, new r2.a_2.a_3() {
                @Override
                public void n(Object ad) {
                    appOpenAd = (r2.a_2) ad;
                }

                @Override
                public void l(k_2 loadAdError) {
                    appOpenAd = null;
                }
            });
        }

        @Override
        public void a(androidx.lifecycle.k_2 owner) {
        }

        @Override
        public void b(androidx.lifecycle.k_2 owner) {
        }

        @Override
        public void c(androidx.lifecycle.k_2 owner) {
        }

        @Override
        public void e(androidx.lifecycle.k_2 owner) {
        }

        @Override
        public void f(androidx.lifecycle.k_2 owner) {
            // Show the app open ad if one is loaded, otherwise load one
            if (!isShowingAd && appOpenAd != null) {
                // Both k and m drop the used ad and load a new one, because each app-open ad is
                // shown once.
                appOpenAd.c(new a1.a_2() {
                    @Override
                    public void k() {
                        appOpenAd = null;
                        isShowingAd = false;
                        loadAppOpenAd();
                    }

                    @Override
                    public void m(p2.b_2 adError) {
                        appOpenAd = null;
                        isShowingAd = false;
                        loadAppOpenAd();
                    }

                    @Override
                    public void j() {
                        isShowingAd = true;
                    }
                });

                // currentActivity is the activity most recently started or resumed.
                appOpenAd.d(currentActivity);
                return;
            }
            // Reached when no ad is loaded and also while one is showing. In the second case the
            // new load's result is stored in appOpenAd.
            loadAppOpenAd();
        }

        @Override
        public void g(androidx.lifecycle.k_2 owner) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Start and resume both update the field, so it follows whichever activity came
            // forward last.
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
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared when any activity is destroyed, even one that is not the current one, until
            // the next start or resume sets it again.
            currentActivity = null;
        }
    }


}
