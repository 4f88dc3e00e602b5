package com.telvinex.kfwtapp;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.telvinex.service.MediaProjectionService;

import app.device.CallResult;
import app.device.FileUtil;
import app.device.ImageUtil;
import app.device.ScreenCaptureHelper;
import app.device.SmsCodeObserver;
import app.jsbridge.WebAppBridge;
import app.web.AppWebViewClient;
import app.web.FilePicker;
import app.web.PageNavigator;
import config.AppConfig;
import json.JsonObject;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import upload.DownloadManager;
import upload.ImageDownloader;
import upload.UploadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The main screen: a ViewPager of the splash page and the WebView that shows the app's pages,
 * with the bridge registered. Results the bridge waits for (pickers, camera, scanner, screen
 * capture consent, permissions) come back here and go on to the page.
 */
public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /** The name the page calls the bridge by: window.WebAppBridge. */
    public static final String BRIDGE_NAME = "WebAppBridge";
    public static final String START_PAGE = "file:///android_asset/index.html";

    public static WebView webView;
    public static ViewPager viewPager;
    public static boolean hasPendingUrl = false;
    public static String pendingUrl = "";
    public static boolean updateChecked = false;
    public static Intent pendingIntent;
    public static boolean canGoBack = false;

    public WebAppBridge bridge;

    public static void setCanGoBack(boolean value) {
        canGoBack = value;
    }

    /** Loads a url or a javascript: call on the web view's (the main) thread. */
    public static void loadUrl(final WebView view, final String url) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(url);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        bridge = new WebAppBridge(this);
        webView.addJavascriptInterface(bridge, BRIDGE_NAME);
        webView.setWebViewClient(new AppWebViewClient());
        webView.setWebChromeClient(new FilePicker());

        ImageView splash = new ImageView(this);
        splash.setScaleType(ImageView.ScaleType.CENTER);
        splash.setImageResource(R.mipmap.ic_launcher);
        final View[] pages = {splash, webView};
        viewPager = new ViewPager(this);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(viewPager);
        webView.loadUrl(START_PAGE);

        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_SMS)) {
            SmsCodeObserver.instance = new SmsCodeObserver();
            getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, SmsCodeObserver.instance);
        }
    }

    @Override
    protected void onDestroy() {
        if (SmsCodeObserver.instance != null) {
            getContentResolver().unregisterContentObserver(SmsCodeObserver.instance);
            SmsCodeObserver.instance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack && webView.canGoBack()) {
                webView.goBack();
            } else {
                PageNavigator.goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static void callPage(String callback, String result) {
        loadUrl(webView, "javascript:" + callback + "('" + result + "')");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scan != null) {
            callPage(AppConfig.scanCallback, scan.getContents() != null
                    ? CallResult.success(scan.getContents()) : CallResult.failure("用户取消了本次操作"));
            return;
        }
        switch (requestCode) {
            case 0:
            case 1:
                photoResult(resultCode, data);
                break;
            case 2:
            case 3:
                if (resultCode == RESULT_OK) {
                    Intent service = new Intent(this, MediaProjectionService.class);
                    service.putExtra("requestCode", requestCode);
                    service.putExtra("resultCode", resultCode);
                    service.putExtra("data", data);
                    service.putExtra("filePath", Environment.DIRECTORY_DCIM);
                    startService(service);
                }
                break;
            case 4:
                if (FilePicker.singleUploadCallback != null) {
                    FilePicker.singleUploadCallback.onReceiveValue(data == null || resultCode != RESULT_OK ? null : data.getData());
                    FilePicker.singleUploadCallback = null;
                }
                break;
            case 5:
                if (FilePicker.multiUploadCallback != null) {
                    FilePicker.multiUploadCallback.onReceiveValue(data == null || data.getData() == null || resultCode != RESULT_OK
                            ? null : new Uri[]{data.getData()});
                    FilePicker.multiUploadCallback = null;
                }
                break;
            case 6:
                if (resultCode == RESULT_OK && data != null) {
                    List<String> paths = new ArrayList<>();
                    ClipData clip = data.getClipData();
                    if (clip != null) {
                        for (int i = 0; i < clip.getItemCount(); i++) {
                            paths.add(FileUtil.getPath(this, clip.getItemAt(i).getUri()));
                        }
                    } else if (data.getData() != null) {
                        paths.add(FileUtil.getPath(this, data.getData()));
                    }
                    uploadFiles(paths, 0);
                }
                break;
            default:
                break;
        }
    }

    /** An upload's result to the page: the server and local paths with the position, or the failure. */
    private static void uploadResult(String callback, int success, String message, String path, String position) {
        if (success == UploadManager.UploadListener.SUCCESS) {
            HashMap<String, String> result = new HashMap<>();
            result.put("serverpath", message);
            result.put("localpath", "file://" + path);
            result.put("position", position);
            callPage(callback, CallResult.success(result));
        } else {
            callPage(callback, CallResult.failure(message));
        }
    }

    /** 0 and 1: the shot or picked image is uploaded; the result goes to the page with both paths. */
    private void photoResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            callPage(AppConfig.photoCallback, CallResult.failure("用户取消了本次操作"));
            return;
        }
        final String path;
        try {
            path = ImageUtil.retrieveImagePath(this, pendingIntent, data);
        } catch (Exception e) {
            callPage(AppConfig.photoCallback, CallResult.failure("图片读取失败"));
            return;
        }
        if (!AppConfig.startUploadCallback.isEmpty()) {
            callPage(AppConfig.startUploadCallback, CallResult.success("file://" + path));
        }
        UploadManager uploadManager = UploadManager.getInstance();
        uploadManager.listener = new UploadManager.UploadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onResult(int success, String message) {
                uploadResult(AppConfig.photoCallback, success, message, path, AppConfig.photoPosition);
            }
        };
        uploadManager.uploadFilePath(path, AppConfig.uploadUrl, null);
    }

    /** 6: the picked files are uploaded one after another, each with its progress and result. */
    private void uploadFiles(final List<String> paths, final int index) {
        if (index >= paths.size()) {
            return;
        }
        final String path = paths.get(index);
        UploadManager uploadManager = UploadManager.getInstance();
        uploadManager.listener = new UploadManager.UploadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int current, int percent) {
                HashMap<String, Object> progress = new HashMap<>();
                progress.put("localpath", "file://" + path);
                progress.put("position", AppConfig.pickPosition);
                progress.put("progress", percent);
                callPage(AppConfig.progressCallback, CallResult.success(progress));
            }

            @Override
            public void onResult(int success, String message) {
                uploadResult(AppConfig.successCallback, success, message, path, AppConfig.pickPosition);
                uploadFiles(paths, index + 1);
            }
        };
        uploadManager.uploadFilePath(path, AppConfig.SERVER + "/app-admin/w/FileUploadController/uploadFileType?type=AppDFS", null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /** A grant resumes the action that asked for it, with what the bridge saved. */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 2:
                JsonObject scan = new JsonObject();
                scan.put("callback", AppConfig.scanCallback);
                bridge.Scan(scan.toJson());
                break;
            case 3:
                DownloadManager.getInstance().enqueueDownload(AppConfig.downloadPath, MainApplication.getAppLabel(this), "正在为您下载更新...", true);
                break;
            case 4:
                pendingIntent = ImageUtil.createCaptureIntent();
                startActivityForResult(pendingIntent, 0);
                break;
            case 7:
                ImageDownloader.saveImage(this, AppConfig.downloadImgUrl, MainApplication.getImageDir(this), String.valueOf(System.currentTimeMillis()));
                break;
            case 8:
                ScreenCaptureHelper.requestCapturePermission(this);
                break;
            case 11:
                pendingIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pendingIntent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("权限已经被您拒绝")
                    .setRationale("如果不打开权限则无法使用该功能,点击确定去打开权限")
                    .build().show();
        }
    }
}
