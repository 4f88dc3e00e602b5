package com.telvinex.kfwtapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import base.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WelActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Uri data = getIntent().getData();
        if (data != null) {
            String openUrl = data.getQueryParameter("openurl");
            if (openUrl != null) {
                try {
                    String url = URLDecoder.decode(openUrl, "UTF-8");
                    MainActivity.hasPendingUrl = true;
                    MainActivity.pendingUrl = url;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    MainActivity.hasPendingUrl = false;
                }
            }
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
