package com.telvinex.kfwtapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.jsbridge.WebAppBridge;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainActivityWithTheBridgeOnTheStartPage() {
        // AppHarness.start() is called with no intent here, and the application's activityContext
        // must then point at this very activity.
        MainActivity main = AppHarness.start();
        assertSame(main, MainApplication.instance.activityContext);
        assertTrue(shadowOf(MainActivity.webView).getJavascriptInterface(MainActivity.BRIDGE_NAME) instanceof WebAppBridge);
        assertEquals(MainActivity.START_PAGE, AppHarness.lastUrl());
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
        // A parent shows the web view is attached to the layout, not only created.
        assertNotNull(MainActivity.webView.getParent());
    }

    @Test
    public void firstFullLoadShowsTheWebPageAndOpensTheLinkGivenToWelActivity() throws Exception {
        AppHarness.server();
        // The link is encoded as the openurl value so that its own "?" and "=" do not split the
        // outer query.
        AppHarness.start(new Intent(Intent.ACTION_VIEW, Uri.parse("kfwtapp://open?openurl=" + Uri.encode("https://example.org/item?id=7"))));
        assertTrue(MainActivity.hasPendingUrl);
        // Robolectric's WebView loads nothing, so the full-load progress the app waits for is
        // reported here by hand.
        MainActivity.webView.getWebChromeClient().onProgressChanged(MainActivity.webView, 100);
        // The test polls because the link may not be loaded yet when the progress callback
        // returns.
        AppHarness.waitFor(() -> "https://example.org/item?id=7".equals(shadowOf(MainActivity.webView).getLastLoadedUrl()));
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        assertTrue(!MainActivity.hasPendingUrl);
    }
}
