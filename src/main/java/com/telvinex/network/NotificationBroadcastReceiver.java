package com.telvinex.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvinex.kfwtapp.MainActivity;
import com.telvinex.kfwtapp.MainApplication;

import app.device.NotificationHelper;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A click loads the target URL into the shared WebView. If the app is in the background,
        // MainActivity is brought forward from the last tracked activity context, which must be an
        // Activity.
        if (action.equals("notification_clicked")) {
            String targetUrl = intent.getStringExtra("TARGETURL");
            if (targetUrl != null && targetUrl.length() > 0) {
                MainActivity.loadUrl(MainActivity.webView, targetUrl);
                if (MainApplication.instance.inBackground) {
                    Intent mainIntent = new Intent(MainApplication.instance.activityContext, MainActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    ((Activity) MainApplication.instance.activityContext).startActivity(mainIntent);
                }
            }
            // The badge count drops on every click, including clicks with no target URL. A cancel
            // resets it to 0.
            NotificationHelper.badgeCount--;
        }
        if (action.equals("notification_cancelled")) {
            NotificationHelper.badgeCount = 0;
        }
    }
}
