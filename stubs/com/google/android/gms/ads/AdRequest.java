/*
 * Stand-in for the ads library's ad request (play-services-ads is not served). It carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
