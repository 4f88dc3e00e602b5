package app.jsbridge;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;

import com.telvinex.kfwtapp.MainApplication;

import app.device.StatusBarHelper;

/**
 * Sets the status bar to the colour the page passes ("#RRGGBB" or "#AARRGGBB"); runs on the UI
 * thread.
 */
public final class StatusBarRunnable implements Runnable {
    public final String color;

    public StatusBarRunnable(String color) {
        this.color = color;
    }

    @Override
    public void run() {
        try {
            StatusBarHelper.setStatusBarColor((Activity) MainApplication.instance.activityContext, Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            Log.e("StatusBarRunnable", "not a colour: " + color);
        }
    }
}
