/*
 * Exposes device, storage, media, location, payment and sharing functions to the page in a
 * WebView: each method annotated with JavascriptInterface is callable from JavaScript with string
 * arguments, mostly a JSON object. The methods answer at once with a JSON array built by success
 * or failure, whose first element is the string true or false. Work that completes later reports
 * back by loading a javascript: URL that calls a page function named in the request. Callback
 * names and parameters live in static AppConfig fields, in singletons such as PayStatusPoller and
 * UploadManager, or in listener closures, so a newer request of the same kind can replace an older
 * one's callback. When a runtime permission is missing, most methods only start the request and
 * still answer OK, so the action itself does not happen in that call.
 */
package app.jsbridge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alipay.sdk.app.PayTask;
import com.mob.MobSDK;
import com.tencent.bugly.R;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Address2GeoParam;
import com.tencent.lbssearch.object.result.Address2GeoResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.telvinex.kfwtapp.MainActivity;
import com.telvinex.kfwtapp.MainApplication;
import com.telvinex.zxing.ZxingActivity;

import app.device.BadgeManager;
import app.device.CallResult;
import app.device.Feedback;
import app.device.HttpUtil;
import app.device.ImageUtil;
import app.device.NetworkUtil;
import app.device.NotificationHelper;
import app.device.RomUtil;
import app.device.ScreenCaptureHelper;
import app.device.ScreenRecorder;
import app.device.ShakeListener;
import app.device.SharedPrefs;
import app.device.StatusBarHelper;

import upload.DownloadManager;
import upload.HttpCallback;
import upload.ImageDownloader;
import upload.LocationManager;
import upload.HttpClientWrapper;
import upload.UploadManager;

import pay.PayStatusPoller;
import pay.WeChatPay;

import app.web.FilePicker;
import app.web.PageNavigator;

import json.JsonObject;
import json.JsonResult;
import json.JsonUtil;

import pub.devrel.easypermissions.EasyPermissions;

import androidx.core.app.NotificationManagerCompat;

import util.ArithUtil;
import util.NumberUtil;

import com.google.zxing.integration.android.IntentIntegrator;

import config.AppConfig;
import config.SdkConfig;
import payment.AlipayState;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Bound to one Context. Methods that show dialogs, start activities for results or request
 * permissions cast it to Activity. The recorder fields are static and so are shared by every
 * instance.
 */
public final class WebAppBridge {
    /**
     * Created lazily by startShakeForCP and reused afterwards. stopShakeForCP unregisters it but
     * leaves this field set.
     */
    public ShakeListener shakeListener;
    /**
     * Used for permission checks, dialogs and activity starts. A context that is not an Activity
     * makes the casting methods throw, and those inside a try then answer failure.
     */
    public Context context;

    /**
     * The context is stored as given. Methods that need an Activity cast it again on each call.
     */
    public WebAppBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    @SuppressLint("MissingPermission")
    public String GetAppInfo() {
        // Collects device and app details into one map. Any exception, such as a failing package
        // lookup, gives a single failure instead of partial data.
        try {
            HashMap<String, Object> info = new HashMap<>();
            // 设备标识
            String[] permissions = {Manifest.permission.READ_PHONE_STATE};
            // Without READ_PHONE_STATE, permission request 1 is only started and mobileSID is sent
            // empty, so the page has to ask again once the permission is granted.
            if (EasyPermissions.hasPermissions(context, permissions)) {
                // From Android 10 the identifier is the ANDROID_ID setting. Older versions read
                // the device id from TelephonyManager, which needs the permission checked above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // 安卓10上获取设备的唯一标识SSAID
                    String android_id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    info.put("mobileSID", android_id);
                } else {
                    // 安卓9及以下,申请READ_PHONE_STATE权限获取设备的唯一标识
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    info.put("mobileSID", tm.getDeviceId());
                }
            } else {
                EasyPermissions.requestPermissions((Activity) context, "应用正在请求必要的权限，请允许", 1, permissions);
                info.put("mobileSID", "");
            }

            info.put("mobileMaker", Build.MANUFACTURER); // 手机生产厂商
            info.put("mobileModel", Build.MODEL); // 手机系统型号
            info.put("mobileOS", Build.VERSION.RELEASE); // 手机系统版本 如6.0.1
            info.put("mobileOSSDK", Build.VERSION.SDK); //  手机系统SDK版本 如23
            info.put("appType", "Android"); //在哪种操作系统下运行

            // Reads the versionName of this app's own package. getPackageInfo may throw
            // NameNotFoundException, which the catch turns into failure.
            info.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName); //APP返回版本
            return success(info);
        } catch (Exception er) {
            return failure("系统信息获取失败");
        }
    }

    @JavascriptInterface
    public String GetCurrentNet() {
        // Answers 0 when no network is available, 1 for Wi-Fi only and 2 for mobile only. If both
        // or neither type reports true while the network counts as available, the answer is
        // failure instead of a code.
        if (!NetworkUtil.isAvailable(context)) {
            return success(0);
        }
        if (NetworkUtil.isWifi(context) && !NetworkUtil.isMobile(context)) {
            return success(1);
        } else if (!NetworkUtil.isWifi(context) && NetworkUtil.isMobile(context)) {
            return success(2);
        } else {
            return failure("网络状态获取失败");
        }
    }

    @JavascriptInterface
    public String appLoginWx(String jsonstr) {
        try {
            // A missing callback key leaves the name empty. A jsonstr that cannot be parsed throws
            // and answers failure.
            JsonObject jsonCallback = JsonUtil.parseObject(jsonstr);
            String callback = "";
            if (jsonCallback.containsKey("callback")) {
                callback = jsonCallback.getString("callback");
            }
            // The callback name is stored on the shared WeChatPay instance as messageCallbackName,
            // so the next authorization or payment message goes to the most recently registered
            // page function.
            WeChatPay weChatPay = WeChatPay.getInstance();
            // wx的错误反馈
            weChatPay.messageCallbackName = callback;
            // 授权
            final SendAuth.Req req = new SendAuth.Req();
            // Asks for user profile authorization. state is sent as a fixed string.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            weChatPay.api.sendReq(req);
            // OK only means the request was handed to the SDK API. The authorization outcome does
            // not come back through this return value.
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    @JavascriptInterface
    public String openSysSet() {
        try {
            // Opens the general system settings screen. The answer is failure only if
            // startActivity throws, for example when no activity handles the action.
            Intent settingIntent = new Intent(Settings.ACTION_SETTINGS);//系统设置意图
            context.startActivity(settingIntent);
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    @JavascriptInterface
    public String openSystemset() {
        try {
            // 打开应用的通知设置
            Intent intent = new Intent();
            // First tries the app notification settings page. The uid is sent both as the channel
            // extra and, with the package, under the plain keys app_package and app_uid.
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                // 失败时改为打开应用详情设置
                e.printStackTrace();
                // Reached only when starting the notification page threw. It opens the app details
                // page instead, and only a failure here answers failure.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception er) {
                return failure("系统忙，请重试");
            }
        }
        try {
            // Both successful paths end here with OK. The try can only fail inside success itself.
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 上传文件,包含文件,图片
     * 
     * @param fileLocation 路径
     * @param fileType     文件类型
     * @param callback     回调方式
     */
    @JavascriptInterface
    public String sendFile(String fileLocation, String fileType, String callback) {
        try {
            Log.d("sendFile", "ready send  msg");
            // Without a network, a long toast is shown and failure is answered before the path is
            // touched.
            if (!NetworkUtil.isAvailable(context)) {
                Toast.makeText(MainApplication.instance.getApplicationContext(), "网络不可用，请检查网络设置!", Toast.LENGTH_LONG).show();
                return failure("网络不可用，请检查网络设置!");
            } else {

                // An empty path answers failure without uploading. A null path throws on length()
                // and gets the generic failure.
                if (fileLocation.length() != 0) {
                    UploadManager uploadManager = UploadManager.getInstance();
                    // The listener is a field on the shared UploadManager instance. Setting it
                    // here replaces any earlier one, so results reported from now on go to this
                    // call's callback.
                    uploadManager.listener = new UploadManager.UploadListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(int current, int total) {
                        }

                        @Override
                        public void onResult(int success, String message) {
                            if (success == UploadManager.UploadListener.SUCCESS) {
                                HashMap<String, String> returnMap = new HashMap<>();
                                returnMap.put("serverpath", message);
                                returnMap.put("localpath", "file://" + fileLocation);
                                String exeJs = "javascript:" + callback + "(" + "'" + CallResult.success(returnMap) + "'" + ")";
                                MainActivity.loadUrl(MainActivity.webView, exeJs);
                            } else {
                                String exeJs = "javascript:" + callback + "(" + "'" + CallResult.failure(message) + "'" + ")";
                                MainActivity.loadUrl(MainActivity.webView, exeJs);
                            }
                        }
                    };
                    // The value returned below does not depend on the upload outcome. The outcome
                    // reaches the page only through the listener above.
                    uploadManager.uploadFilePath(fileLocation, AppConfig.SERVER + "/app-admin/w/FileUploadController/uploadFileType?type=AppDFS", null);
                    // For Sound uploads the answer includes mPttRecordTime, which after
                    // cancelVoice holds the length in whole seconds, e.g. 65 for a 65.5 s
                    // recording. A null fileType throws here and answers failure.
                    if (fileType.equals("Sound")) {
                        HashMap<String, Object> returnMap = new HashMap<>();
                        returnMap.put("time", mPttRecordTime);
                        return success(returnMap);
                    } else {
                        return success("OK");
                    }
                } else {
                    return failure("文件路径不存在");
                }
            }
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 扫描二维码
     * 
     * @param jsonstr callback-扫码结果的回调
     */
    @JavascriptInterface
    public String Scan(String jsonstr) {
        try {
            // The callback name is stored in AppConfig.scanCallback, or cleared when absent,
            // before the permission check. It is therefore set even when this call only starts
            // camera permission request 2.
            JsonObject jsonCallback = JsonUtil.parseObject(jsonstr);
            if (jsonCallback.containsKey("callback")) {
                AppConfig.scanCallback = jsonCallback.getString("callback");
            } else {
                AppConfig.scanCallback = "";
            }
            String[] permissions = {Manifest.permission.CAMERA};
            if (EasyPermissions.hasPermissions(context, permissions)) {
                // IntentIntegrator launches ZxingActivity as the capture screen. The extras lock
                // the orientation, choose camera 0 and enable the beep. The scanned text arrives
                // through the activity result, not through this return value.
                IntentIntegrator scanBuilder = new IntentIntegrator((Activity) context);
                scanBuilder.addExtra("SCAN_ORIENTATION_LOCKED", Boolean.TRUE);
                scanBuilder.addExtra("SCAN_CAMERA_ID", 0);
                scanBuilder.addExtra("BEEP_ENABLED", Boolean.TRUE);
                scanBuilder.setCaptureActivity(ZxingActivity.class);
                scanBuilder.initiateScan();
            } else {
                EasyPermissions.requestPermissions((Activity) context, "应用正在申请打开您的摄像头，请允许", 2, permissions);
            }
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 提示音和震动的提醒
     * 
     * @param jsonstr type 1-提示音 2-震动 3-提示音和震动
     */
    @JavascriptInterface
    public String playBeep2Vibrate(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            String type = json.getString("type");
            // Type 1 sets only beep, 2 only vibration and 3 both. Any other or missing type leaves
            // both flags false.
            boolean beep = false;
            boolean vibr = false;
            if ("1".equals(type)) {
                beep = true;
            } else if ("2".equals(type)) {
                vibr = true;
            } else if ("3".equals(type)) {
                beep = true;
                vibr = true;
            }
            // The flags of this call are passed to Feedback.getInstance together with the current
            // activity context, and then the feedback plays.
            Feedback feedback = Feedback.getInstance(beep, vibr, MainApplication.instance.activityContext);
            feedback.beepAndVibrate();
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 获取本地资源目录的地址
     */
    @JavascriptInterface
    public String Getappurl() {
        try {
            // Answers the fixed base URL of the bundled assets. The catch can only be reached
            // through success.
            return success("file:///android_asset");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 拍照或从相册选取图片,并且上传
     */
    @JavascriptInterface
    public String PhotoPick(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            // All three photo entry points read the same keys. uploadurl defaults to the server
            // upload endpoint with type AppDFS; position, callback and startupload_callback
            // default to empty strings.
            final String uploadurl = json.containsKey("uploadurl") ? json.getString("uploadurl")
                    : AppConfig.SERVER + "/app-admin/w/FileUploadController/uploadFileType?type=AppDFS";
            String position  = json.containsKey("position") ? json.getString("position") : "";
            final String call = json.containsKey("callback") ? json.getString("callback") : "";
            String startupload = json.containsKey("startupload_callback") ? json.getString("startupload_callback") : "";
            // The values are kept only in static AppConfig fields, so a second photo request made
            // before the first one finishes overwrites them.
            AppConfig.uploadUrl = uploadurl;
            AppConfig.photoCallback = call;
            AppConfig.photoPosition = position;
            AppConfig.startUploadCallback = startupload;
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final String[] choices = { "拍照上传", "相册选取", "取消" };
            // The item index picks the path. 0 captures with the camera (activity request 0,
            // permission request 4), 1 picks from the gallery (activity request 1, permission
            // request 11), and 2 reports a cancel to the page.
            builder.setItems(choices, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case 0:
                        // 调用相机
                        String[] permissions = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE };
                        if (EasyPermissions.hasPermissions(context, permissions)) {
                            android.content.Intent intent = ImageUtil.createCaptureIntent();
                            // The capture intent is stored in MainActivity.pendingIntent before it
                            // is started for result 0.
                            MainActivity.pendingIntent = intent;
                            ((Activity) context).startActivityForResult(intent, 0);
                        } else {
                            EasyPermissions.requestPermissions((Activity) context, "应用正在申请打开您的摄像头，请允许", 4,
                                    permissions);
                        }
                        break;
                    case 1:
                        // 打开相册
                        String[] permission = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE };
                        if (EasyPermissions.hasPermissions(context, permission)) {
                            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // The gallery intent is stored the same way before it is started for
                            // result 1.
                            MainActivity.pendingIntent = intent;
                            ((Activity) context).startActivityForResult(intent, 1);
                        } else {
                            EasyPermissions.requestPermissions((Activity) context, "应用正在申请读取权限，请允许", 11, permission);
                        }

                        break;
                    case 2:
                        // A cancel goes straight to the stored photo callback as a CallResult
                        // failure, without waiting for any activity result.
                        String exeJs3 = "javascript:" + AppConfig.photoCallback + "(" + "'"
                                + CallResult.failure("用户取消了本次操作") + "'" + ")";
                        MainActivity.loadUrl(MainActivity.webView, exeJs3);
                        break;
                    }
                }
            });
            // The dialog is not cancelable, so back or an outside tap cannot close it. The user
            // must pick one of the three items, and only the third reports a cancel.
            builder.setCancelable(false);
            final AlertDialog dialog = builder.create();
            dialog.show();
            // OK only means the dialog was shown. The choice and the picked photo arrive later.
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 从相册选取图片,并且上传
     */
    @JavascriptInterface
    public String PhotoPickSelect(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            final String uploadurl = json.containsKey("uploadurl") ? json.getString("uploadurl")
                    : AppConfig.SERVER + "/app-admin/w/FileUploadController/uploadFileType?type=AppDFS";
            String position  = json.containsKey("position") ? json.getString("position") : "";
            final String call = json.containsKey("callback") ? json.getString("callback") : "";
            String startupload = json.containsKey("startupload_callback") ? json.getString("startupload_callback") : "";
            AppConfig.uploadUrl = uploadurl;
            AppConfig.photoCallback = call;
            AppConfig.photoPosition = position;
            AppConfig.startUploadCallback = startupload;
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            // Same as the gallery branch of PhotoPick, without the dialog. A missing permission
            // starts request 11 and no picker opens in this call.
            if (EasyPermissions.hasPermissions(context, permissions)) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                MainActivity.pendingIntent = intent; // 重新送入中间容器
                ((Activity) context).startActivityForResult(intent, 1);
            } else {
                EasyPermissions.requestPermissions((Activity) context, "应用正在申请读取权限，请允许", 11, permissions);
            }
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 直接拍照,并且上传
     */
    @JavascriptInterface
    public String PhotoPickCamera(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            final String uploadurl = json.containsKey("uploadurl") ? json.getString("uploadurl")
                    : AppConfig.SERVER + "/app-admin/w/FileUploadController/uploadFileType?type=AppDFS";
            String position  = json.containsKey("position") ? json.getString("position") : "";
            final String call = json.containsKey("callback") ? json.getString("callback") : "";
            String startupload = json.containsKey("startupload_callback") ? json.getString("startupload_callback") : "";
            AppConfig.uploadUrl = uploadurl;
            AppConfig.photoCallback = call;
            AppConfig.photoPosition = position;
            AppConfig.startUploadCallback = startupload;
            // 调用相机
            String[] permissions = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE };
            // Same as the camera branch of PhotoPick. Camera and storage permissions are required;
            // otherwise request 4 starts and no capture happens now.
            if (EasyPermissions.hasPermissions(context, permissions)) {
                android.content.Intent intent = ImageUtil.createCaptureIntent();
                MainActivity.pendingIntent = intent;
                ((Activity) context).startActivityForResult(intent, 0);
            } else {
                EasyPermissions.requestPermissions((Activity) context, "应用正在申请打开您的摄像头，请允许", 4, permissions);
            }

            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 返回上一页
     */
    @JavascriptInterface
    public String GoBack() {
        try {
            // Navigation is left to PageNavigator. The answer is OK unless goBack throws.
            PageNavigator.goBack();
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 选择文件上传
     */
    @JavascriptInterface
    public String FilePick(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            String type = json.getString("type");
            String isSingle = json.getString("isSingle"); // 1为单选
            String pos = json.getString("position"); // 传过来的上传的标识,如序号分类等
            String successCallback = json.getString("successCallback");
            String progressCallback = json.getString("progressCallback");
            // Only an isSingle of "1" gives single selection. Any other value, including a missing
            // one, turns on multi-select.
            AppConfig.multiSelect = !"1".equals(isSingle); // 是否单选或者是多选
            AppConfig.successCallback = successCallback; // 成功或者错误的回调
            AppConfig.progressCallback = progressCallback; // 进度的回调
            AppConfig.pickPosition = pos;
            // type is split on commas into the accepted kinds, e.g. "pdf,doc" becomes [pdf, doc],
            // and a null type makes split throw. Browsing starts at the external storage root.
            FilePicker.launchFileChooser(Environment.getExternalStorageDirectory().getPath(), 6, type.split(","), AppConfig.multiSelect);
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 保存键值
     * 
     * @param jsonstr xyjKey-键 xyjValue-值
     */
    @JavascriptInterface
    public String SetXyjKey(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            String XyjKey = json.containsKey("xyjKey") ? json.getString("xyjKey") : "";
            String xyjValue = json.containsKey("xyjValue") ? json.getString("xyjValue") : "";
            // Writes to the userdata preferences. Missing fields default to empty strings, so a
            // call without xyjKey writes under the empty key.
            new SharedPrefs(context, "userdata").put(XyjKey, xyjValue);
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 读取键值
     * 
     * @param jsonstr hasSend-键
     */
    @JavascriptInterface
    public String getXyjKey(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            // The key name is read from the field hasSend, not xyjKey. The stored value passes
            // through String.valueOf, and an absent entry yields "".
            String XyjKey = json.containsKey("hasSend") ? json.getString("hasSend") : "";
            return success(String.valueOf(new SharedPrefs(context, "userdata").get(XyjKey, "")));
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 提示框,type 0-Toast提示 1-确定对话框 2-确定取消对话框
     */
    @JavascriptInterface
    public String ToastDialog(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            String title = json.containsKey("title") ? json.getString("title") : "";
            String message = json.containsKey("message") ? json.getString("message") : "";
            String type = json.containsKey("type") ? json.getString("type") : "";
            // callback is itself a JSON string. It holds the button labels yesname and noname and
            // the names yes and no of page functions to run on click.
            final JsonObject callbackJson = JsonUtil.parseObject(json.containsKey("callback") ? json.getString("callback") : "");
            // Type 0 shows a long toast, 1 a dialog with one button and 2 a dialog with two
            // buttons. Any other type shows nothing but still answers OK.
            if ("0".equals(type)) {
                Toast.makeText(MainApplication.instance.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            } else if ("1".equals(type)) {
                new AlertDialog.Builder(context).setMessage(message).setTitle(title)
                        .setPositiveButton(callbackJson.containsKey("yesname") ? callbackJson.getString("yesname") : "确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A button with no matching function name only closes the
                                        // dialog. Otherwise it loads javascript:<name>() with no
                                        // arguments.
                                        if (callbackJson != null && !callbackJson.isEmpty() && callbackJson.containsKey("yes")) {
                                            String exeJs = "javascript:" + callbackJson.getString("yes") + "()";
                                            MainActivity.loadUrl(MainActivity.webView, exeJs);
                                        }
                                        dialog.dismiss();
                                    }
                                })
                        .create().show();
            } else if ("2".equals(type)) {
                new AlertDialog.Builder(context).setMessage(message).setTitle(title)
                        .setPositiveButton(callbackJson.containsKey("yesname") ? callbackJson.getString("yesname") : "确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The confirm button behaves as in the one-button dialog.
                                        // The cancel button below mirrors it with the no entry.
                                        if (callbackJson != null && !callbackJson.isEmpty() && callbackJson.containsKey("yes")) {
                                            String exeJs = "javascript:" + callbackJson.getString("yes") + "()";
                                            MainActivity.loadUrl(MainActivity.webView, exeJs);
                                        }
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(callbackJson.containsKey("noname") ? callbackJson.getString("noname") : "取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (callbackJson != null && !callbackJson.isEmpty() && callbackJson.containsKey("no")) {
                                            String exeJs = "javascript:" + callbackJson.getString("no") + "()";
                                            MainActivity.loadUrl(MainActivity.webView, exeJs);
                                        }
                                        dialog.dismiss();
                                    }
                                })
                        .create().show();
            }
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 保存登录用户信息
     */
    @JavascriptInterface
    public String login(String jsonstr) {
        try {
            // 1.解析参数
            JsonObject json = JsonUtil.parseObject(jsonstr);
            // Missing fields become empty strings, so a login without cuserid still installs a
            // config with an empty userId.
            String cuserid = json.containsKey("cuserid") ? json.getString("cuserid") : "";
            String userno = json.containsKey("userno") ? json.getString("userno") : "";
            String username = json.containsKey("username") ? json.getString("username") : "";
            // 2.缓存数据
            MainApplication ma = MainApplication.instance;
            // The previous config is dropped and replaced by a new SdkConfig that holds only the
            // user id. userno and username go only to preferences.
            if (ma.config != null) {
                ma.config = null;
            }
            SdkConfig sdkConfig = new SdkConfig();
            sdkConfig.userId = cuserid;
            ma.config = sdkConfig;
            // The sysdata preferences keep the three values so that autologin can rebuild the
            // in-memory user later.
            SharedPrefs sp = new SharedPrefs(context, "sysdata");
            sp.put("CUSERID", cuserid);
            sp.put("USERNO", userno);
            sp.put("USERNAME", username);

            // 3.返回数据
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 自动登录
     */
    @JavascriptInterface
    public String autologin() {
        try {
            MainApplication ma = MainApplication.instance;
            // Does nothing when a user is already in memory or when the saved CUSERID is empty,
            // which is the state logout leaves.
            if (ma.config == null) {
                SharedPrefs sp = new SharedPrefs(context, "sysdata");
                String cuserid = String.valueOf(sp.get("CUSERID", ""));
                String userno = String.valueOf(sp.get("USERNO", ""));
                String username = String.valueOf(sp.get("USERNAME", ""));
                if (!(cuserid.isEmpty())) {
                    JsonObject json = new JsonObject();
                    json.put("cuserid", cuserid);
                    json.put("userno", userno);
                    json.put("username", username);
                    // Reuses login by rebuilding its JSON input from the saved values. login's own
                    // answer is discarded and OK is returned.
                    login(json.toJson());
                }
            }
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 登出并清除用户信息
     */
    @JavascriptInterface
    public String logout() {
        try {
            MainApplication ma = MainApplication.instance;
            ma.config = null;
            SharedPrefs sp = new SharedPrefs(context, "sysdata");
            // The values are overwritten with empty strings rather than removed, so autologin's
            // isEmpty check skips the restore.
            sp.put("CUSERID", "");
            sp.put("USERNO", "");
            sp.put("USERNAME", "");
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 显示或隐藏状态栏
     */
    @JavascriptInterface
    public String show2hideStatusBar(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            String type = json.getString("type");
            // Type "1" shows the status bar. Any other value, including a missing one, hides both
            // the status and navigation bars. JavascriptInterface methods do not run on the UI
            // thread, so the window changes are posted with runOnUiThread.
            if ("1".equals(type)) {
                ((Activity) MainApplication.instance.activityContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity is looked up inside the runnable, so the change applies to
                        // whatever activity is current when the runnable runs.
                        final Activity activity = (Activity) MainApplication.instance.activityContext;
                        // 显示状态栏
                        activity.getWindow().getDecorView()
                                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                });
            } else {
                ((Activity) MainApplication.instance.activityContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Activity activity = (Activity) MainApplication.instance.activityContext;
                        // 隐藏状态栏和导航栏
                        activity.getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide
                        // again. FLAG_FULLSCREEN is added so the window also uses the full-screen
                        // layout.
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                });
            }
            return success("OK");

        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 打开外部APP
     * 
     * @param jsonstr url-APP的包名
     */
    @JavascriptInterface
    public String openApp(String jsonstr) {
        try {
            // 外部程序打开
            JsonObject json = JsonUtil.parseObject(jsonstr);
            String locala = json.containsKey("url") ? json.getString("url") : "";
            // url holds a package name. An empty or missing one shows a toast and answers failure.
            if (null == locala || locala.length() == 0) {
                Toast.makeText(MainApplication.instance.getApplicationContext(), "接口参数【包名】未传入", Toast.LENGTH_LONG)
                        .show();
                return failure("系统忙，请重试");
            } else {
                PackageManager packageManager = MainApplication.instance.getPackageManager();
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity. Then only a toast is shown and the answer is still OK.
                Intent it = packageManager.getLaunchIntentForPackage(locala);
                if (it != null) {
                    MainApplication.instance.startActivity(it);
                } else {
                    Toast.makeText(MainApplication.instance.getApplicationContext(), "在您的手机上未发现，请先下载安装这个APP吧", Toast.LENGTH_LONG)
                            .show();
                }

            }
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 获取当前登录用户
     */
    @JavascriptInterface
    public String getCurrentUser() {
        // There is no try block here. The SdkConfig set by login becomes the data element, and a
        // null config answers failure.
        SdkConfig config = MainApplication.instance.config;
        if (config != null) {
            return success(config);
        } else {
            return failure("当前未发现登录用户");
        }
    }

    /**
     * 设置底部导航栏是否显示
     */
    @JavascriptInterface
    public String setNavbarVisiable(String jsonstr) {
        try {
            // Answers OK without reading the argument or changing any view.
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 设置底部tab是否显示
     */
    @JavascriptInterface
    public String setTab(String jsonstr) {
        try {
            // Answers OK without using the argument.
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 已废弃
     */
    @JavascriptInterface
    public String getServer() {
        // Answers success with a fixed text rather than any server address.
        return success("该方法已废弃");
    }

    @JavascriptInterface
    public String Display(String msgtext, String showtime, String cancalltext) {
        try {
            // Accepts three strings and answers OK without using them.
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 直接复制到系统的剪切板中
     * 
     * @param jsonstr str要复制的字符串
     */
    @JavascriptInterface
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public String copyToClipboard(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            // The text from str is put on the clipboard of the current activity context as a
            // plain-text clip labelled text.
            String msgstr = json.getString("str");
            ClipboardManager clipboard = (ClipboardManager) MainApplication.instance.activityContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", msgstr);
            clipboard.setPrimaryClip(clip);

            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 清空系统剪切板
     */
    @JavascriptInterface
    public String clearClipboard() {
        try {
            ClipboardManager cm = (ClipboardManager) MainApplication.instance.activityContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // A null clipboard service, or an error while setting the clip, answers failure.
            if (cm != null) {
                try {
                    // The existing clip is set back once, and then it is overwritten with an empty
                    // plain-text clip.
                    if (cm.hasPrimaryClip()) {
                        cm.setPrimaryClip(cm.getPrimaryClip());
                    }
                    // 将剪切板的内容设置成空
                    cm.setPrimaryClip(ClipData.newPlainText("", ""));
                    return success("OK");
                } catch (Exception r) {
                    r.printStackTrace();
                    return failure("系统忙，请重试");
                }

            } else {
                return failure("系统忙，请重试");
            }
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 从系统剪切板粘贴内容
     */
    @JavascriptInterface
    public String pasteFromClipboard() {
        try {
            android.content.ClipboardManager cm = (android.content.ClipboardManager) MainApplication.instance
                    .activityContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // 检查剪贴板是否有内容
            if (cm == null || !cm.hasPrimaryClip()) {
                return success("");
            }
            // 从剪贴板的剪贴数据集中取得首项数据
            android.content.ClipData cd = cm.getPrimaryClip();
            // No clipboard, no clip, zero items or an item without text all answer success with
            // "". The page never gets failure for an empty clipboard.
            if (cd.getItemCount() <= 0) {
                return success("");
            }
            android.content.ClipData.Item cdi = cd.getItemAt(0);
            // 返回取得的剪贴信息
            String txt = cdi.getText() == null ? "" : cdi.getText().toString();
            if (!TextUtils.isEmpty(txt)) {
                return success(txt);
            } else {
                return success("");
            }

        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 生成条形码图片,返回Base64
     * 
     * @param jsonstr data-内容 widthS-宽 heightS-高
     */
    @JavascriptInterface
    public String getBarcodeBase64(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            String data = json.getString("data");
            String wstr = json.getString("widthS");
            String hstr = json.getString("heightS");
            // widthS and heightS are parsed as decimals and truncated, e.g. "200.7" gives 200
            // pixels. A non-numeric value throws NumberFormatException and answers failure.
            Double wheight = Double.parseDouble(wstr);
            Double heigt = Double.parseDouble(hstr);
            // ImageUtil draws a Code 128 bitmap, which bitmapToBase64 encodes as the data element.
            return success(ImageUtil.bitmapToBase64(
                    ImageUtil.createCode128Bitmap(data, wheight.intValue(), heigt.intValue())));
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 生成二维码图片,返回Base64
     * 
     * @param jsonstr data-内容 widthS-宽 heightS-高
     */
    @JavascriptInterface
    public String getQrcodeBase64(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            String data = json.getString("data");
            String wstr = json.getString("widthS");
            String hstr = json.getString("heightS");
            Double wheight = Double.parseDouble(wstr);
            Double heigt = Double.parseDouble(hstr);
            // Same pipeline as getBarcodeBase64, but with a QR code bitmap.
            return success(ImageUtil
                    .bitmapToBase64(ImageUtil.createQrCodeBitmap(data, wheight.intValue(), heigt.intValue())));
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 在WebView中执行传入的链接或脚本
     */
    @JavascriptInterface
    public String goUrl(String jsonstr) {
        try {
            // The argument is passed to loadUrl unchanged, not parsed as JSON, so it may be a page
            // URL or a javascript: snippet.
            MainActivity.loadUrl(MainActivity.webView, jsonstr);
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 是否第一次运行
     */
    @JavascriptInterface
    public String getisFirstRun() {
        try {
            // Reads isFirstIn from sysdata with default "1", so the answer is "1" until some other
            // code stores a different value.
            return success(String.valueOf(new SharedPrefs(context, "sysdata").get("isFirstIn", "1")));
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 设置状态栏文字颜色,str为1时深色
     */
    @JavascriptInterface
    public String setStatusBarLightMode(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            String str = json.getString("str");
            // A str of "1" asks for dark status bar icons. Any other value applies one of the
            // styles that StatusBarHelper chooses by ROM.
            if ("1".equals(str)) {
                ((Activity) MainApplication.instance.activityContext)
                        .runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Activity activity = (Activity) MainApplication.instance.activityContext;
                                // The two vendor helpers are tried in order, and the && chain
                                // stops at the first that returns true. Only if both fail and the
                                // API level is at least 23 is LIGHT_STATUS_BAR OR-ed into the
                                // current flags, which keeps the other bits.
                                int currentapiVersion = Build.VERSION.SDK_INT;
                                // 依次尝试小米、魅族,都不成功时android6.0以上修改字体为黑色
                                if (!StatusBarHelper.setMiuiDarkIcon(activity, true)
                                        && !StatusBarHelper.setMeizuDarkIcon(activity.getWindow(), true)
                                        && currentapiVersion >= Build.VERSION_CODES.M) {
                                    int vis = activity.getWindow().getDecorView().getSystemUiVisibility();
                                    if (vis != View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) {
                                        activity.getWindow().getDecorView()
                                                .setSystemUiVisibility(vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                                    }
                                }
                            }
                        });
            } else {
                ((Activity) MainApplication.instance.activityContext)
                .runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Style 1, 2 or 3 is chosen by the RomUtil checks in that order. On other
                        // ROMs below API 23 nothing changes.
                        if (RomUtil.isMiui()) {
                            StatusBarHelper.applyStatusBarStyle((Activity) MainApplication.instance.activityContext, 1);
                        }else if (RomUtil.isFlyme()) {
                            StatusBarHelper.applyStatusBarStyle((Activity) MainApplication.instance.activityContext, 2);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            StatusBarHelper.applyStatusBarStyle((Activity) MainApplication.instance.activityContext, 3);
                        }
                    }
                });

            }
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * Static, so every bridge instance shares one recorder. startVoice creates it only while the
     * field is null.
     */
    public static MediaRecorder mRecorder;
    /**
     * Temporary file of the current or last recording. It stays null until startVoice first
     * creates a recorder.
     */
    public static File mPttFile;
    /**
     * Holds the start time in milliseconds while recording. cancelVoice turns it into a duration
     * in seconds, which sendFile reports for Sound uploads.
     */
    public static long mPttRecordTime;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * bridge, so that thread must have one. alipay posts its payment results here.
     */
    public PayResultHandler payHandler = new PayResultHandler();

    /**
     * 开始录音
     */
    @JavascriptInterface
    public String startVoice() {
        try {
            String perimissions[] = { Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE };
            if (EasyPermissions.hasPermissions(context, perimissions)) {
                // This File is resolved against the process working directory. The actual
                // recording goes to the temporary file created below.
                File mPttFile1 = new File("record_tmp.mp3");
                if (mPttFile1.exists()) {
                    Log.d("startVoice", "file exist");
                    mPttFile1.delete();
                }
                // A recorder is set up only when none exists. The start time is taken after
                // prepare, so setup time is not counted.
                if (mRecorder == null) {
                    mPttFile = File.createTempFile("record_tmp", ".mp3");
                    mRecorder = new MediaRecorder();
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    // Writes MPEG-4 with AAC audio into the temporary file whose name ends in
                    // .mp3.
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mRecorder.setOutputFile(mPttFile.getAbsolutePath());
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    mRecorder.setPreviewDisplay(null);
                    mRecorder.prepare();
                    mPttRecordTime = System.currentTimeMillis();
                }
                // On a recorder error the recording is stopped and released through cancelVoice,
                // and the error code is shown in a toast.
                mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                        cancelVoice();
                        Toast.makeText(MainApplication.instance.getApplicationContext(), "录音发生错误:" + what,
                                Toast.LENGTH_SHORT).show();
                    }
                });
                // Also reached when a recorder already exists. MediaRecorder throws
                // IllegalStateException when start is called while it is already recording, and
                // that answers failure.
                mRecorder.start();
            } else {
                EasyPermissions.requestPermissions((Activity) context, "应用正在申请必要的录音权限，请允许", 6,
                        perimissions);
            }
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    @JavascriptInterface
    public String cancelVoice() {
        try {
            if (mRecorder != null) {
                // The error listener is removed first, so stopping cannot call back into
                // cancelVoice through onError.
                mRecorder.setOnErrorListener(null);
                try {
                    // stop() throws when no valid audio was captured, e.g. right after start. The
                    // recorder is then released and cleared, failure is answered, and
                    // mPttRecordTime keeps the start time.
                    mRecorder.stop();
                } catch (IllegalStateException exception) {
                    Log.e("cancelVoice", "stop Record error:" + exception.getMessage());
                    mRecorder.release();
                    mRecorder = null;
                    return failure("系统忙，请重试");
                } catch (Exception exception) {
                    Log.e("cancelVoice", "stop Record Exception:" + exception.getMessage());
                    mRecorder.release();
                    mRecorder = null;
                    return failure("系统忙，请重试");
                }
                mRecorder.release();
                mRecorder = null;
            } else {
                // nothing is recording: the time of the last recording stays
                return success("OK");
            }
            // Example: a start at 1,000,000 ms and a stop at 1,065,500 ms give 65,500 ms, which is
            // below the 600,000 ms limit.
            mPttRecordTime = System.currentTimeMillis() - mPttRecordTime;// 录音结束时间减去开始时候的时间
            // Over ten minutes the recorder is already released, the answer is failure and the
            // value stays in milliseconds.
            if (mPttRecordTime > 10 * 60 * 1000) {
                Toast.makeText(MainApplication.instance.getApplicationContext(), "录音时间不能超过10分钟!", Toast.LENGTH_SHORT)
                        .show();
                return failure("录音时间不能超过10分钟!"); // 最大录音时间 10*60*1000 ms
            } else {
                Log.d("cancelVoice", "time:" + SystemClock.elapsedRealtime());
            }
            // Integer division truncates, so 65,500 ms becomes 65 s.
            mPttRecordTime = mPttRecordTime / 1000;// ms转换成s
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 保存录音文件并上传
     * 
     * @param jsonstr callback-上传结果的回调
     */
    @JavascriptInterface
    public String saveVoice(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            String call = json.containsKey("callback") ? json.getString("callback") : "";
            // Stops the recording first and reads cancelVoice's answer back with parseResult. A
            // status of false returns that same answer.
            JsonResult rs = JsonUtil.parseResult(cancelVoice());
            if (rs.getStatus().equals("false")) {
                return rs.getResponse();
            } else {
                // Uploads with type Sound, so sendFile includes the duration. If no recording was
                // ever started, mPttFile is null, the call throws and failure is answered.
                return sendFile(mPttFile.getAbsolutePath(), "Sound", call);
            }
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 设置状态栏
     */
    @JavascriptInterface
    public String setStatusBar(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            // The hasSend value, empty if absent, is handed to a StatusBarRunnable that runs on
            // the UI thread.
            String str = json.containsKey("hasSend") ? json.getString("hasSend") : "";
            ((Activity) MainApplication.instance.activityContext).runOnUiThread(new StatusBarRunnable(str));
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 截取当前屏幕
     */
    @JavascriptInterface
    public String screenCapture(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            String callback = json.getString("callback");
            String perimissions[] = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
            // With storage permissions, ScreenCaptureHelper asks for capture permission. Without
            // them, request 8 starts and nothing is captured in this call.
            if (EasyPermissions.hasPermissions(context, perimissions)) {
                // 执行截屏主逻辑
                ScreenCaptureHelper.requestCapturePermission(context);
            } else {
                EasyPermissions.requestPermissions((Activity) context, "应用正在申请必要的存储权限，请允许", 8, perimissions);
            }
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    @JavascriptInterface
    public String screenRecorder(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            String type = json.getString("type");
            String successCallback = "";
            if (json.containsKey("successCallback")) {
                successCallback = json.getString("successCallback");
            }
            String progressCallback = "";
            if (json.containsKey("progressCallback")) {
                progressCallback = json.getString("progressCallback");
            }
            // type is compared ignoring case. An unknown type does nothing and still answers OK.
            if ("start".equalsIgnoreCase(type)) {
                String perimissions[] = { Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE };
                if (EasyPermissions.hasPermissions(context, perimissions)) {
                    //执行录屏主逻辑
                    ScreenRecorder recorder = ScreenRecorder.getInstance();
                    // The ScreenRecorder singleton requests capture using the current activity
                    // context.
                    recorder.requestCapture(MainApplication.instance.activityContext);  
                } else {
                    EasyPermissions.requestPermissions((Activity) context, "应用正在申请必要的录屏权限，请允许", 6,
                            perimissions);
                }
            } else if ("pause".equalsIgnoreCase(type)) {
                ScreenRecorder recorder = ScreenRecorder.getInstance(); 
                // pause and resume post messages 3 and 4 to the recorder's handler. They do
                // nothing while the handler is null.
                if(null!=recorder.handler){
                    recorder.handler.sendEmptyMessage(3);
                }
            } else if ("resume".equalsIgnoreCase(type)) {
                ScreenRecorder recorder = ScreenRecorder.getInstance(); 
                if(null!=recorder.handler){
                    recorder.handler.sendEmptyMessage(4);
                }
            } else if ("stop".equalsIgnoreCase(type)) {
                //执行停止接口
                ScreenRecorder recorder = ScreenRecorder.getInstance(); 
                // A recorder that is not running is released directly. Otherwise message 1 goes to
                // the front of the handler queue, so it is handled before messages already
                // waiting.
                if (!recorder.isRunning.get()) {
                    recorder.release();
                } else {
                    Message msg = Message.obtain(recorder.handler, 1, 0, 0);
                    recorder.handler.sendMessageAtFrontOfQueue(msg);   
                }
            }
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    @JavascriptInterface
    public String setScreenOrientation(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            String type = json.getString("type");
            
            // LANDSCAPE and PORTRAIT are matched ignoring case and applied on the UI thread. Other
            // values leave the orientation unchanged but still answer OK.
            if ("LANDSCAPE".equalsIgnoreCase(type)) {
                ((Activity) MainApplication.instance.activityContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) MainApplication.instance.activityContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                });
            } else if ("PORTRAIT".equalsIgnoreCase(type)) {
                ((Activity) MainApplication.instance.activityContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) MainApplication.instance.activityContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                });
            }
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 推送通知
     * 
     * @param jsonstr msgtitle-标题 msg-内容 targetUrl-点击后打开的地址
     */
    @JavascriptInterface
    public String pushNotify(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            String title = json.containsKey("msgtitle") ? json.getString("msgtitle") : "";
            String body = json.containsKey("msg") ? json.getString("msg") : "";
            String data = json.containsKey("targetUrl") ? json.getString("targetUrl") : "";
            // This local context shadows the field and uses the current activity context. Missing
            // fields become empty strings, and targetUrl is passed as the notification data.
            Context context = MainApplication.instance.activityContext;
            NotificationHelper.showNotification(title, body, context, data);
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 获取到当前系统上的位置信息
     * 
     * @param jsonstr callback-定位结果的回调
     */
    @JavascriptInterface
    public String CurrentLocation(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            // The callback name is read again from AppConfig.locationCallback when a result
            // arrives. A second request made before the first result therefore sends both results
            // to the newer callback.
            AppConfig.locationCallback = json.containsKey("callback") ? json.getString("callback") : "";
            String permissions[] = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
            // All four permissions must be granted. Otherwise request 5 starts and no location is
            // asked for.
            if (EasyPermissions.hasPermissions(context, permissions)) {
                // One LocationManager is created with this bridge's context and reused by later
                // requests.
                if (LocationManager.instance == null) {
                    LocationManager.instance = new LocationManager(context);
                }
                LocationManager.instance.requestLocation(new LocationManager.LocationCallback() {
                    @Override
                    public void onLocationSuccess(TencentLocation location) {
                        // The success payload is a plain map, not a success() array. It holds flag
                        // "true", the coordinates, addr as a one-element list and the
                        // administrative names.
                        HashMap<String, Object> result = new HashMap<>();
                        result.put("flag", "true");
                        result.put("latitude", location.getLatitude());
                        result.put("longitude", location.getLongitude());
                        ArrayList<Object> addrSet = new ArrayList<>();
                        addrSet.add(location.getAddress());
                        result.put("addr", addrSet);
                        result.put("country", location.getNation());
                        result.put("province", location.getProvince());
                        result.put("city", location.getCity());
                        result.put("district", location.getDistrict());
                        result.put("street", location.getStreet());
                        String exeJs = "javascript:" + AppConfig.locationCallback + "(" + "'"
                                + JsonUtil.toJson(result) + "'" + ")";
                        MainActivity.loadUrl(MainActivity.webView, exeJs);
                    }

                    @Override
                    public void onLocationError(int errorCode, String errorMsg) {
                        Toast.makeText(MainApplication.instance.getApplicationContext(), "定位失败[" + errorCode + ":" + errorMsg + "]", Toast.LENGTH_SHORT).show();
                        // An error shows the code and message in a toast and sends only
                        // {"msg":"error"} to the page.
                        HashMap<String, Object> result = new HashMap<>(10);
                        result.put("msg", "error");
                        String exeJs = "javascript:" + AppConfig.locationCallback + "(" + "'"
                                        + JsonUtil.toJson(result) + "'" + ")";
                        MainActivity.loadUrl(MainActivity.webView, exeJs);
                    }
                });
            } else {
                EasyPermissions.requestPermissions((Activity) context, "应用正在请求位置权限，请允许", 5, permissions);
            }

            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 地址转为经纬度
     * 
     * @param jsonstr city-城市 address-地址 callback-结果的回调
     */
    @JavascriptInterface
    public String address2geo(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            // region limits the search to the given city. The callback name is captured by the
            // listener for this call only.
            final String region = json.getString("city");
            final String address = json.getString("address");
            final String callback = json.getString("callback");
            // A new TencentSearch is built per call. The same context is cast to Activity in
            // onSuccess.
            TencentSearch tencentSearch = new TencentSearch(this.context);
            Address2GeoParam param = new Address2GeoParam()
                    .address(address) // 地址描述
                    .region(region); // 意向搜索地区
            tencentSearch.address2geo(param, new HttpResponseListener() {
                @Override
                public void onSuccess(int statusCode, Object response) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // onSuccess moves to the UI thread before touching the WebView. A null
                            // result is reported as a failure array.
                            Address2GeoResultObject obj = (Address2GeoResultObject) response;
                            if (obj.result != null) {
                                HashMap<String, Object> returnMap = new HashMap<>();
                                // The latLng fields a, b and c are copied into lat, lng and alt.
                                returnMap.put("lat", obj.result.latLng.a);
                                returnMap.put("lng", obj.result.latLng.b);
                                returnMap.put("alt", obj.result.latLng.c);
                                String exeJs = "javascript:" + callback + "(" + "'"
                                        + success(returnMap) + "'" + ")";
                                MainActivity.loadUrl(MainActivity.webView, exeJs);
                            } else {
                                String exeJs = "javascript:" + callback + "(" + "'"
                                        + failure("系统定位失败，请重试") + "'" + ")";
                                MainActivity.loadUrl(MainActivity.webView, exeJs);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, String responseString, Throwable throwable) {
                    // A request failure sends the same failure array as a null result.
                    String exeJs = "javascript:" + callback + "(" + "'"
                             + failure("系统定位失败，请重试") + "'" + ")";
                     MainActivity.loadUrl(MainActivity.webView, exeJs);
                }
            });

            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 检查应用更新
     */
    @JavascriptInterface
    public String AppUpdate() {
        try {
            // The version query goes through HttpUtil.get with an HttpCallback around the wrapper.
            // The response is processed there, and this method answers OK right away.
            HttpClientWrapper wrapper = new HttpClientWrapper(this.context, Boolean.TRUE);
            HttpUtil.get(AppConfig.SERVER + "/app-admin/r/appVersion/getAppVersion/10", new HttpCallback(wrapper));

            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 加法
     */
    @JavascriptInterface
    public String add(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            // Missing operands count as 0.
            double num1 = json.containsKey("num1") ? json.getNumber("num1").doubleValue() : 0.00;
            double num2 = json.containsKey("num2") ? json.getNumber("num2").doubleValue() : 0.00;
            // Going through Double.toString keeps the short decimal form, so 0.1 + 0.2 gives 0.3
            // rather than 0.30000000000000004. The sum is then returned as a double.
            return success(new BigDecimal(Double.toString(num1)).add(new BigDecimal(Double.toString(num2)))
                    .doubleValue());
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 减法
     */
    @JavascriptInterface
    public String sub(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            double num1 = json.containsKey("num1") ? json.getNumber("num1").doubleValue() : 0.00;
            double num2 = json.containsKey("num2") ? json.getNumber("num2").doubleValue() : 0.00;
            // Same decimal route as add, e.g. 1.0 - 0.9 gives 0.1 rather than 0.09999999999999998.
            return success(new BigDecimal(Double.toString(num1)).subtract(new BigDecimal(Double.toString(num2)))
                    .doubleValue());
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 乘法
     */
    @JavascriptInterface
    public String mul(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            double num1 = json.containsKey("num1") ? json.getNumber("num1").doubleValue() : 0.00;
            double num2 = json.containsKey("num2") ? json.getNumber("num2").doubleValue() : 0.00;
            // Same decimal route, e.g. 1.1 × 3 gives 3.3 rather than 3.3000000000000003.
            return success(new BigDecimal(Double.toString(num1)).multiply(new BigDecimal(Double.toString(num2)))
                    .doubleValue());
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 保留指定小数除法
     */
    @JavascriptInterface
    public String div(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            Double num1 = json.containsKey("num1") ? json.getNumber("num1").doubleValue() : 0.00;
            Double num2 = json.containsKey("num2") ? json.getNumber("num2").doubleValue() : 0.00;
            // num3 is the number of decimal places passed to ArithUtil.divideScaled and defaults
            // to 0. Rounding, and what a num2 of 0 does, are decided inside divideScaled.
            Integer decimal = json.containsKey("num3") ? NumberUtil.toInteger(json.get("num3")).intValue() : 0;
            return success(ArithUtil.divideScaled(num1, num2, decimal));
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * dp转换为px
     */
    @JavascriptInterface
    public String dp2px(String jsonstr) {
        try {
            // The argument is a plain string such as "16dp", not JSON. "dp" is removed, the number
            // is scaled by the display density and then truncated, e.g. 16 at density 2.75 gives
            // 44 px.
            return success(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(jsonstr.replace("dp", "")),
                            context.getResources().getDisplayMetrics()));
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 退出程序
     */
    @JavascriptInterface
    public String exit() {
        try {
            MainApplication app = MainApplication.instance;
            // Finishes every activity tracked by MainApplication. System.exit then ends the
            // process, so the return after it is not reached.
            if (app.activities != null && app.activities.size() > 0) {
                for (Activity activity : app.activities) {
                    // 结束Activity对象
                    activity.finish();
                }
            }
            System.exit(0);
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 支付宝支付
     */
    @JavascriptInterface
    public String alipay(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            // colorbeanstype holds a second JSON string with type, out_trade_no and orderInfo.
            // With no logged-in user the method answers failure before paying.
            final String paydata = json.getString("colorbeanstype");
            final String callback = json.getString("callback");
            JsonObject payLodginfoJson = JsonUtil.parseObject(paydata);
            MainApplication ma = MainApplication.instance;
            if (ma.config == null) {
                return failure("用户未登录");
            }
            String type = payLodginfoJson.getString("type");
            String out_trade_no = payLodginfoJson.getString("out_trade_no");
            final String orderInfo = payLodginfoJson.getString("orderInfo");
            PayStatusPoller poller = PayStatusPoller.getInstance();
            // Order code and callback are stored on the PayStatusPoller singleton before paying,
            // because PayResultHandler reads them from there when the result arrives.
            poller.orderCode = out_trade_no;
            poller.callbackName = callback;
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    AlipayState.state = 1;
                    PayTask alipay = new PayTask((Activity) context);
                    // payV2 blocks until the payment screen returns, so it runs on its own thread.
                    // Its result map is posted with what 1 to payHandler, which processes it on
                    // its Looper's thread.
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Log.i("alipay同步通知", result.toString());
                    Message msg = new Message();
                    msg.what = 1; // 消息标识
                    msg.obj = result;
                    payHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
            // OK here only means the payment thread was started.
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 微信支付
     */
    @JavascriptInterface
    public String wxpay(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            // Reads the same nested colorbeanstype JSON as alipay, here with partnerid, prepayid
            // and wxpaykey, and also requires a logged-in user.
            String paydata = json.getString("colorbeanstype");
            String callback = json.getString("callback");
            JsonObject payLodginfoJson = JsonUtil.parseObject(paydata);
            MainApplication ma = MainApplication.instance;
            if (ma.config == null) {
                return failure("用户未登录");
            }
            String type = payLodginfoJson.getString("type");
            String out_trade_no = payLodginfoJson.getString("out_trade_no");
            String partnerid = payLodginfoJson.getString("partnerid");
            String prepayid = payLodginfoJson.getString("prepayid");
            String paykey = payLodginfoJson.getString("wxpaykey");
            // The callback name is passed on to WeChatPay.pay. Its boolean result decides between
            // OK and failure.
            boolean flag = WeChatPay.getInstance().pay(out_trade_no, partnerid, prepayid, paykey, callback);
            if (flag) {
                return success("OK");
            } else {
                return failure("系统忙，请重试");
            }
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 获取缓存大小
     */
    @JavascriptInterface
    public String getCatchSize() {
        try {
            // The value from BadgeManager.getCacheSize is returned unchanged as the data element.
            return success(BadgeManager.getCacheSize(MainApplication.instance.getApplicationContext()));
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    @JavascriptInterface
    public String clearCatche() {
        try {
            // Clears the cache through BadgeManager with the application context.
            BadgeManager.clearCache(MainApplication.instance.getApplicationContext());
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 是否打开了通知权限
     */
    @JavascriptInterface
    public String areNotificationsEnabled() {
        try {
            // Answers the strings "1" or "0" rather than a boolean.
            if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                return success("1");
            } else {
                return success("0");
            }
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 用户同意隐私协议后申请所需权限
     */
    @JavascriptInterface
    public String userAuth() {
        try {
            // 第三方的可选操作,如MOB的隐私协议
            SharedPrefs sp = new SharedPrefs(this.context, "userdata");
            // Records USERAUTH "1" in userdata and reports consent to MobSDK. The permissions in
            // CallResult.permissions are then requested with code 0, only if any of them is
            // missing.
            sp.put("USERAUTH", "1");
            MobSDK.submitPolicyGrantResult(true); // 用户同意隐私协议
            String[] permissions = CallResult.permissions;
            if (!EasyPermissions.hasPermissions(context.getApplicationContext(), permissions)) {
                EasyPermissions.requestPermissions((Activity) MainApplication.instance.activityContext, "应用正在申请所需的权限，请允许", 0,
                        permissions);
            }
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 下载文件,installtype为1时下载后安装
     */
    @JavascriptInterface
    public String downInstall(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            String downUrl = json.containsKey("downurl") ? json.getString("downurl") : "";
            String fileName = json.containsKey("filename") ? json.getString("filename") : "";
            // installtype is converted by NumberUtil.toInteger. Only 1 turns on installation after
            // the download, and a missing value gives 0.
            Integer installtype = json.containsKey("installtype") ? NumberUtil.toInteger(json.get("installtype")).intValue() : 0;
            if (null == downUrl || downUrl.length() == 0) {
                Toast.makeText(MainApplication.instance.getApplicationContext(), "接口参数【下载地址】未传入", Toast.LENGTH_LONG)
                .show();
                return failure("系统忙，请重试");
            } else {
                boolean autoInstall = (installtype.intValue() == 1);
                // fileName serves both as the file name and inside the progress title. OK means
                // the download was enqueued, not finished.
                DownloadManager.getInstance().enqueueDownload(downUrl, fileName == null ? "" : fileName, "正在为您下载" + (fileName == null ? "" : fileName) + "...", autoInstall);
                Toast.makeText(MainApplication.instance.getApplicationContext(), "正在后台为您下载更新...", Toast.LENGTH_LONG)
                .show();
                return success("OK");
            }
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 下载图片,没有存储权限时先记下地址再申请权限
     */
    @JavascriptInterface
    public String downloadImg(String jsonstr) {
        try {
            String url = JsonUtil.parseObject(jsonstr).getString("url");
            String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
            // With storage permission the image is saved at once in the app image directory, named
            // by the current millisecond time. Otherwise the URL is kept in
            // AppConfig.downloadImgUrl and request 7 starts.
            if (EasyPermissions.hasPermissions(context, permissions)) {
                ImageDownloader.saveImage(context, url, MainApplication.getImageDir(context),
                        String.valueOf(System.currentTimeMillis()));
            } else {
                AppConfig.downloadImgUrl = url;
                EasyPermissions.requestPermissions((Activity) context, "应用正在申请必要的存储权限，请允许", 7, permissions);
            }
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    @JavascriptInterface
    public String shareMsg(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            String url = json.containsKey("shareUrl") ? json.getString("shareUrl") : "";
            String title = json.containsKey("sharemsgTitle") ? json.getString("sharemsgTitle") : "";
            String msg = json.containsKey("sharemsgText") ? json.getString("sharemsgText") : "";
            String path = json.containsKey("shareimgPath") ? json.getString("shareimgPath") : "";
            OnekeyShare oks = new OnekeyShare();
            // Missing fields default to empty strings, so these null checks pass and the empty
            // values are still set.
            if (title != null) {
                oks.setTitle(title); // 分享标题
            }
            if (url != null) {
                oks.setTitleUrl(url); // QQ空间和QQ点击分享后链接的webview路径
                oks.setUrl(url);// 链接
                oks.setSiteUrl(url);
            }
            if (msg != null) {
                oks.setText(msg);
            }
            if (path != null) {
                if (path.contains("http://") || path.contains("https://")) {
                    oks.setImageUrl(path); // 网络图片的url
                } else {
                    oks.setImagePath(path);
                }
            }
            oks.setSite(context.getString(R.string.app_name));
            Resources rs = this.context.getResources();
            Bitmap bmp = BitmapFactory.decodeResource(rs, com.telvinex.kfwtapp.R.drawable.more);
            oks.setCustomerLogo(bmp, "更多", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    if (null != path && !path.equals("")) {
                        File shareFile = new File(path);
                        if (shareFile.exists() && shareFile.isFile()) {
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
                        } else {
                            shareIntent.setType("text/plain");
                        }
                    } else {
                        shareIntent.setType("text/plain");
                    }
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(Intent.createChooser(shareIntent, "分享到..."));
                }
            });

            // 分享结果的回调
            oks.setCallback(new PlatformActionListener() {
                //分享成功时会回调此方法
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    // Share results call fixed functions on window.JsInterace rather than a
                    // callback name from the request.
                    MainActivity.loadUrl(MainActivity.webView, "javascript:window.JsInterace.sharesuccessback()");

                }
                //分享取消的时候回调
                @Override
                public void onCancel(Platform platform, int i) {
                    MainActivity.loadUrl(MainActivity.webView, "javascript:window.JsInterace.sharecancleback()");
                }
                //分享错误时回调
                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    MainActivity.loadUrl(MainActivity.webView, "javascript:window.JsInterace.shareerrorback()");
                }
            });

            // 启动分享GUI
            oks.show(context);
            return success("OK");
        } catch (Exception er) {
            return this.failure("分享失败，请重试");
        }
    }

    /**
     * 开始监听摇一摇
     */
    @JavascriptInterface
    public String startShakeForCP(String jsonstr) {
        try {
            JsonObject json = JsonUtil.parseObject(jsonstr);
            String callback = json.containsKey("callback") ? json.getString("callback") : "";
            // One listener is created per bridge and reused. Each call only replaces its callback
            // with a new ShakeCallback holding the page function name.
            if (shakeListener == null) {
                shakeListener = new ShakeListener(context);
            }
            shakeListener.callback = new ShakeCallback(callback);
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * 停止监听摇一摇
     */
    @JavascriptInterface
    public String stopShakeForCP() {
        try {
            ShakeListener listener = shakeListener;
            // Unregisters the listener from its sensor manager. The object and its callback stay
            // in the field for the next start.
            if (listener != null) {
                listener.sensorManager.unregisterListener(listener);
            }
            return success("OK");
        } catch (Exception er) {
            return failure("系统忙，请重试");
        }
    }

    /**
     * Shared answer format, also sent to page callbacks in address2geo: a two-element list
     * serialized by JsonUtil, the string "true" first and the data second. For example, success(1)
     * serializes ["true", 1].
     */
    public final String success(Object data) {
        ArrayList<Object> jsonArr = new ArrayList<>();
        jsonArr.add("true");
        jsonArr.add(data);
        return JsonUtil.toJson(jsonArr);
    }

    /**
     * Same two-element shape with "false" and the message text.
     */
    public final String failure(String msg) {
        ArrayList<Object> jsonArr = new ArrayList<>();
        jsonArr.add("false");
        jsonArr.add(msg);
        return JsonUtil.toJson(jsonArr);
    }

    /**
     * 摇一摇的监听,保存前端的回调方法名
     */
    public static final class ShakeCallback implements ShakeListener.ShakeCallback {
        public final String callback;

        public ShakeCallback(String callback) {
            this.callback = callback;
        }
    }

}
