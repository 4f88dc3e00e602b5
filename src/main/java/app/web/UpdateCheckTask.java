/*
 * Runs after a page load: it switches the pager to its second page. If a URL is pending, it loads
 * it once. Otherwise it asks the server for app version information, at most once.
 */
package app.web;

import com.telvinex.kfwtapp.MainActivity;
import com.telvinex.kfwtapp.MainApplication;

import upload.HttpCallback;
import upload.HttpClientWrapper;

import app.device.HttpUtil;

import config.AppConfig;

public final class UpdateCheckTask implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        MainActivity.viewPager.setCurrentItem(1, false);
        if (!MainActivity.hasPendingUrl) {
            // The version check runs only once
            if (MainActivity.updateChecked) {
                return;
            }
            // The response is handled by the passed callback wrapper.
            HttpUtil.get(AppConfig.SERVER + "/app-admin/r/appVersion/getAppVersion/10", new HttpCallback(new HttpClientWrapper(MainApplication.instance.activityContext, Boolean.FALSE)));
            // Set right after the request is issued, whatever its response, so the request is not
            // sent again.
            MainActivity.updateChecked = true;
            return;
        }
        String url = MainActivity.pendingUrl;
        if (url == null || url.isEmpty()) {
            // If the flag is set but the URL is empty, the method returns without clearing the
            // flag. The version check then stays skipped on later runs.
            return;
        }
        MainActivity.viewPager.setCurrentItem(1, false);
        MainActivity.loadUrl(MainActivity.webView, MainActivity.pendingUrl);
        MainActivity.hasPendingUrl = false;
        // Cleared after loading so the same URL is not loaded again.
        MainActivity.pendingUrl = "";
    }
}
