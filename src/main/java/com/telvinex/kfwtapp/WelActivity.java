package com.telvinex.kfwtapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import base.BaseActivity;

import app.device.SharedPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WelActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        String.valueOf(new SharedPrefs(this, "sysdata").get("isFirstIn", "1"));
        Uri data = getIntent().getData();
        if (data != null) {
            String queryParameter = data.getQueryParameter("openurl");
            if (queryParameter != null) {
                try {
                    String decode = URLDecoder.decode(queryParameter, "UTF-8");
                    MainActivity.hasPendingUrl = true;
                    MainActivity.pendingUrl = decode;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    MainActivity.hasPendingUrl = false;
                }
            }
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
        finish();
    }
}
