/*
 * Stand-in for the ads library's ad listener (play-services-ads is not served). No ad ever closes,
 * so it is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
