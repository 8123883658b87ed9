/*
 * Stand-in for the ads library's entry point (play-services-ads is not served): it starts nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
