/*
 * Stand-in for the ads library's banner view (play-services-ads is not served): a plain empty view
 * that layouts can hold. Nothing is loaded or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
