/*
 * Opens WebViewActivity with a "link" extra, as the tabs do, and checks three things: the link
 * loads with JavaScript on in a plain WebViewClient; the action bar is custom, with an up button
 * and the title in an asset font; and of three opens, only one leaves a listener on the
 * interstitial ad.
 */
package com.fenmevex.actualitefoot;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenmevex.actualitefoot.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article screen, opened as the tabs open it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void loadsTheLinkUnderTheCustomActionBar() {
        WebViewActivity activity = open();

        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertEquals("http://localhost:8000/pages/news1.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(WebViewClient.class, shadowOf(webView).getWebViewClient().getClass());

        ActionBar actionBar = activity.getSupportActionBar();
        int shown = ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP;
        // Masking with both flags checks that they are set while ignoring any other display
        // options.
        assertEquals(shown, actionBar.getDisplayOptions() & shown);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.myaction_bar_title);
        // The title's typeface is expected to come from the asset path fonts/grigo_font.ttf, which
        // Robolectric's typeface shadow reports as its family name.
        assertEquals("fonts/grigo_font.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void everyThirdArticleWaitsForItsInterstitial() {
        int waiting = 0;
        for (int i = 0; i < 3; i++) {
            open();
            // interstitial is static, so it is read after each open, and a non-null ad listener
            // counts as that open waiting for its ad.
            waiting += WebViewActivity.interstitial.getAdListener() == null ? 0 : 1;
        }
        assertEquals(1, waiting);
    }

    private static WebViewActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("link", "http://localhost:8000/pages/news1.html");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }
}
