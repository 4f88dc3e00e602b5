package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.framework.PlatformActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ShareSDK's one-key share sheet (not on Maven Central). It holds what the share
 * carries; show() offers what a sheet without any installed platform offers: the custom entries,
 * each running its listener when picked.
 */
public final class OnekeyShare {
    public String title;
    public String titleUrl;
    public String url;
    public String siteUrl;
    public String text;
    public String imageUrl;
    public String imagePath;
    public String site;
    public PlatformActionListener callback;
    public final List<String> customerLabels = new ArrayList<>();
    public final List<Bitmap> customerLogos = new ArrayList<>();
    public final List<View.OnClickListener> customerListeners = new ArrayList<>();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        customerLogos.add(logo);
        customerLabels.add(label);
        customerListeners.add(listener);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(customerLabels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        customerListeners.get(which).onClick(null);
                    }
                })
                .show();
    }
}
