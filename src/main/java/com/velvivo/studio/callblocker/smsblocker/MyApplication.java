package com.velvivo.studio.callblocker.smsblocker;

import android.app.Application;

public class MyApplication extends Application {
    /**
     * One manager per process; it registers itself, so no reference is kept.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        // Create the app open ad manager
        new Admob.AOManager(this);
    }
}
