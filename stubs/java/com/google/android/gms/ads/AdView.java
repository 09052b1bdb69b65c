/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: it keeps only
 * the members WebViewActivity calls and serves no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A banner's place in the layout, drawn as its plain background: no ad ever fills it. */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike the SDK, fetches nothing.
     */
    public void loadAd(AdRequest request) {
    }
}
