/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: it keeps only
 * the members WebViewActivity calls and serves no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
