/*
 * Handles a back action on the UI thread of the application's current activity. It first reads the
 * previous history entry to set the main activity's back flag. Then it either asks the page script
 * to go back or steps the WebView back, depending on whether the current page is blank or local.
 */
package app.web;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import com.telvinex.kfwtapp.MainActivity;
import com.telvinex.kfwtapp.MainApplication;

public final class PageNavigator {
    public static void goBack() {
        ((Activity) MainApplication.instance.activityContext).runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                // Assigned inside the condition on the history lookup.
                WebHistoryItem previous;
                WebView webView = MainActivity.webView;
                String lastUrl = "about:blank";
                try {
                    WebBackForwardList history = webView.copyBackForwardList();
                    // On the first history entry the index is -1. A missing entry or any thrown
                    // error leaves about:blank, which clears the flag.
                    if (history != null && history.getSize() != 0 && (previous = history.getItemAtIndex(history.getCurrentIndex() - 1)) != null) {
                        lastUrl = previous.getUrl();
                    }
                } catch (Exception e) {
                    Log.e("getLastUrl", "获取Webview后退网址出错", e);
                    lastUrl = "about:blank";
                }
                if (lastUrl == null || lastUrl.toLowerCase().startsWith("about:blank") || lastUrl.toLowerCase().startsWith("file:///")) {
                    MainActivity.setCanGoBack(false);
                } else {
                    MainActivity.setCanGoBack(true);
                }
                // Local pages hand the back action to the page script
                String url = MainActivity.webView.getUrl();
                // For local or blank pages, control goes to the script's vue_back through a
                // javascript: URL instead of the WebView history.
                if (url == null || url.toLowerCase().startsWith("about:blank") || url.toLowerCase().startsWith("file:///")) {
                    MainActivity.loadUrl(MainActivity.webView, "javascript:window.JsInterace.vue_back()");
                } else {
                    MainActivity.webView.goBack();
                }
            }
        });
    }
}
