package com.fenmevex.actualitefoot.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenmevex.actualitefoot.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows a linked article in a WebView with a custom green action bar, a banner ad and an
 * interstitial ad.
 */
public class WebViewActivity extends ActionBarActivity {

    // Declare an interstitial ad.
    public static InterstitialAd interstitial;
    /**
     * Counts the articles opened in this process, so the listener below is attached on every third
     * one.
     */
    private static int numberAd = 1;

    // on créer l'activité après une action sur l'une des actualité il s'affiche
    // comme une page web
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On définit le fichier de layout de l'activité
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        customActionBar();
        WebView webView = (WebView) findViewById(R.id.webview);

        Intent thisIntent = getIntent();
        // Requires a "link" string extra; a missing extras bundle throws here, before any view is
        // set up.
        String link = thisIntent.getExtras().getString("link");

        // enable JavaScript and set a client app an open the link
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(link);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Create the interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.InterstitialAdId));

        // Get the banner ad view.
        AdView adView = (AdView) findViewById(R.id.adView);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // The same request is loaded into the interstitial twice; only the later loadAd call
        // matters for the listener.
        interstitial.loadAd(adRequest);

        // Start loading the ad.
        adView.loadAd(adRequest);

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
        // The listener must be set before loading finishes or onAdLoaded will not trigger the
        // display.
        if (numberAd++ % 3 == 0) {
            // Set the ad listener.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    displayInterstitial();
                }
            });
        }
    }

    /**
     * Static so other code can show the ad, but it relies on interstitial having been created by
     * onCreate first.
     */
    public static void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    // Barre d'action
    private void customActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
                .getColor(R.color.actionbar_green)));

        LayoutInflater inflater = getLayoutInflater();
        View cView = inflater.inflate(R.layout.customized_actionbar, null);
        actionBar.setCustomView(cView);
        // Looks up the title through the activity, which only works after setCustomView has
        // attached cView to the action bar.
        TextView actionTitle = (TextView) findViewById(R.id.myaction_bar_title);
        Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/grigo_font.ttf");
        actionTitle.setTypeface(tf);

    }

}
