/*
 * Routes WebView navigation. Links that start with one of the listed phone, SMS, map or
 * payment-app markers go to other apps through an ACTION_VIEW intent on the application's current
 * activity. Every other URL is loaded into the same WebView, and the main activity's back flag is
 * updated. When a resource error arrives, a loading dialog is dismissed if one has been set.
 */
package app.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvinex.kfwtapp.MainActivity;
import com.telvinex.kfwtapp.MainApplication;

public final class AppWebViewClient extends WebViewClient {
    /**
     * Assigned from outside this class. Null means there is nothing to dismiss on error.
     */
    public Dialog loadingDialog = null;

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // URLs with these markers are handed to other apps
        String[] externalPrefixes = {"tel:", "TEL:", "sms:", "SMS:", "qqmap", "QQMAP:", "androidamap", "ANDROIDAMAP:", "bdapp:", "BDAPP:", "loongpayapp:"};
        // Below Lollipop the request's own toString is used in place of getUrl.
        String uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? webResourceRequest.getUrl().toString() : webResourceRequest.toString();
        for (int i = 0; i < externalPrefixes.length; i++) {
            String prefix = externalPrefixes[i];
            // This is a case-sensitive prefix test, which is why both casings are listed. For
            // example, "Tel:123" matches neither entry and is loaded in the WebView.
            if (uri.startsWith(prefix)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                try {
                    ((Activity) MainApplication.instance.activityContext).startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no app on the phone takes this link: the page stays as it is
                }
                // The navigation is consumed even when no app could open the link.
                return true;
            }
        }
        webView.loadUrl(uri);
        if (uri == null || uri.toLowerCase().startsWith("about:blank") || uri.toLowerCase().startsWith("file:///")) {
            MainActivity.setCanGoBack(false);
        } else {
            MainActivity.setCanGoBack(true);
        }
        // Returns true because the URL was already loaded by hand above.
        return true;
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        if (this.loadingDialog == null) {
            return;
        }
        this.loadingDialog.dismiss();
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }
}
