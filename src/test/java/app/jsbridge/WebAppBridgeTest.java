package app.jsbridge;

import static com.telvinex.kfwtapp.AppHarness.call;
import static com.telvinex.kfwtapp.AppHarness.idle;
import static com.telvinex.kfwtapp.AppHarness.lastUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.telvinex.kfwtapp.AppHarness;
import com.telvinex.kfwtapp.MainActivity;
import com.telvinex.kfwtapp.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import app.device.Feedback;
import app.device.NotificationHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The bridge's own jobs, called as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class WebAppBridgeTest {
    private MainActivity main;
    private Application app;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a fresh MainActivity, started through the welcome screen as a launch
        // would start it.
        main = AppHarness.start();
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        // Every answer is a JSON array: "true" or "false" first, then the value or the error text.
        String info = call("GetAppInfo", null);
        assertTrue(info, info.startsWith("[\"true\",{") && info.contains("\"appVersion\":\"1.0\"") && info.contains("\"appType\":\"Android\""));
        // Asking for the app info also requests READ_PHONE_STATE.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("[\"true\",\"file:///android_asset\"]", call("Getappurl", null));
        assertEquals("[\"true\",\"1\"]", call("getisFirstRun", null));
        // The converted size comes back as a number, not text. Input that is not a dp value gives
        // the generic busy error.
        assertEquals("[\"true\",10]", call("dp2px", "10dp"));
        assertEquals("[\"false\",\"系统忙，请重试\"]", call("dp2px", "wide"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi answers 1, mobile answers 2, and no active network answers 0.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("[\"true\",1]", call("GetCurrentNet", null));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("[\"true\",2]", call("GetCurrentNet", null));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("[\"true\",0]", call("GetCurrentNet", null));
    }

    @Test
    public void arithmeticIsExactDecimal() throws Exception {
        // 0.1 + 0.2 must give exactly 0.3, not the 0.30000000000000004 that double addition gives.
        assertEquals("[\"true\",0.3]", call("add", "{\"num1\":0.1,\"num2\":0.2}"));
        assertEquals("[\"true\",0.2]", call("sub", "{\"num1\":0.3,\"num2\":0.1}"));
        assertEquals("[\"true\",0.3]", call("mul", "{\"num1\":0.1,\"num2\":3}"));
        // num3 is the number of decimal places: 1/3 to two places is 0.33, and 2/3 rounds up to
        // 0.67.
        assertEquals("[\"true\",0.33]", call("div", "{\"num1\":1,\"num2\":3,\"num3\":2}"));
        // Numbers may also arrive as strings.
        assertEquals("[\"true\",0.67]", call("div", "{\"num1\":\"2\",\"num2\":3,\"num3\":\"2\"}"));
        // With num2 missing, the sum is num1 alone, printed as 5.0.
        assertEquals("[\"true\",5.0]", call("add", "{\"num1\":5}"));
        // Division by zero and text that is not JSON both answer with the generic error instead of
        // throwing.
        assertEquals("[\"false\",\"系统忙，请重试\"]", call("div", "{\"num1\":1,\"num2\":0,\"num3\":2}"));
        assertEquals("[\"false\",\"系统忙，请重试\"]", call("add", "not json"));
    }

    @Test
    public void keyValueStore() throws Exception {
        assertEquals("[\"true\",\"OK\"]", call("SetXyjKey", "{\"xyjKey\":\"city\",\"xyjValue\":\"杭州\"}"));
        assertEquals("[\"true\",\"杭州\"]", call("getXyjKey", "{\"hasSend\":\"city\"}"));
        // A key that was never set reads back as an empty string, not as an error.
        assertEquals("[\"true\",\"\"]", call("getXyjKey", "{\"hasSend\":\"unknown\"}"));
    }

    @Test
    public void loginSessionIsKeptAndRestored() throws Exception {
        assertEquals("[\"false\",\"当前未发现登录用户\"]", call("getCurrentUser", null));
        call("login", "{\"cuserid\":\"u1\",\"userno\":\"n1\",\"username\":\"Ann\"}");
        assertEquals("[\"true\",{\"userId\":\"u1\"}]", call("getCurrentUser", null));
        // Dropping the in-memory config acts as a restart, so autologin has to restore the user
        // from storage.
        MainApplication.instance.config = null; // the app started again
        call("autologin", null);
        assertEquals("[\"true\",{\"userId\":\"u1\"}]", call("getCurrentUser", null));
        call("logout", null);
        assertEquals("[\"false\",\"当前未发现登录用户\"]", call("getCurrentUser", null));
        // After logout, autologin finds nothing to restore.
        call("autologin", null);
        assertEquals("[\"false\",\"当前未发现登录用户\"]", call("getCurrentUser", null));
    }

    @Test
    public void dialogsShowAndTheirButtonsCallThePage() throws Exception {
        // Type 0 is a toast.
        call("ToastDialog", "{\"type\":\"0\",\"message\":\"已保存\"}");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());

        // Type 2 is a confirm dialog. Its callback is JSON nested as an escaped string, and
        // yesname renames the positive button.
        call("ToastDialog", "{\"type\":\"2\",\"title\":\"删除\",\"message\":\"确定删除?\",\"callback\":\"{\\\"yes\\\":\\\"onYes\\\",\\\"no\\\":\\\"onNo\\\",\\\"yesname\\\":\\\"删除\\\"}\"}");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除?", shadowOf(confirm).getMessage());
        assertEquals("删除", confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Each button loads javascript:<name>() for the name its callback gives.
        assertEquals("javascript:onYes()", lastUrl());
        call("ToastDialog", "{\"type\":\"2\",\"message\":\"again\",\"callback\":\"{\\\"yes\\\":\\\"onYes\\\",\\\"no\\\":\\\"onNo\\\"}\"}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("javascript:onNo()", lastUrl());

        call("ToastDialog", "{\"type\":\"1\",\"message\":\"只是提示\"}");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // The last url must still be onNo() after this press, so the alert's button loads no other
        // callback.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work, so the dismissal has taken effect before isShowing is
        // checked.
        idle();
        assertFalse(alert.isShowing());
        assertEquals("javascript:onNo()", lastUrl());
    }

    @Test
    public void clipboardAndSmsCode() throws Exception {
        call("copyToClipboard", "{\"str\":\"abc\"}");
        assertEquals("[\"true\",\"abc\"]", call("pasteFromClipboard", null));
        call("clearClipboard", null);
        // After clearClipboard, paste answers an empty string.
        assertEquals("[\"true\",\"\"]", call("pasteFromClipboard", null));

        // the phone's SMS store, holding a new message; MainActivity watches it once READ_SMS is granted
        MatrixCursor inbox = new MatrixCursor(new String[]{"_id", "date", "address", "body"});
        // The six-digit number in the body is what must end up on the clipboard.
        inbox.addRow(new Object[]{1, 1000L, "10690000", "您的验证码为 482913，5分钟内有效"});
        // The mms-sms authority serves the conversations store.
        Robolectric.setupContentProvider(SmsStore.class, "mms-sms");
        SmsStore.rows = inbox;
        // The activity is restarted after the grant, because the watch starts only when READ_SMS
        // is already granted.
        main.finish();
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        MainActivity watching = AppHarness.start();
        // A change on the inbox makes the watching activity read the newest message.
        watching.getContentResolver().notifyChange(Uri.parse("content://sms/inbox/1"), null);
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("482913", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // a phone whose conversations cannot be read: the inbox is read instead, its newest row without a body
        MatrixCursor bodiless = new MatrixCursor(new String[]{"_id", "date", "address", "body"});
        // The newest row has no body, so the clipboard must keep the earlier code.
        bodiless.addRow(new Object[]{2, 2000L, "10690000", null});
        // The same provider class is now also registered as sms, the inbox authority.
        Robolectric.setupContentProvider(SmsStore.class, "sms");
        SmsStore.rows = bodiless;
        // From here on, queries to mms-sms throw SecurityException, so only the inbox can be read.
        SmsStore.conversationsFail = true;
        watching.getContentResolver().notifyChange(Uri.parse("content://sms/inbox/2"), null);
        idle();
        // The clipboard is unchanged: a bodiless message copies nothing, and the failing
        // conversations query does not break the watch.
        assertEquals("482913", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The SMS store's conversations and inbox, as the phone's telephony provider serves them. */
    public static final class SmsStore extends android.content.ContentProvider {
        /**
         * These are static so the test can swap rows after Robolectric has created the provider.
         */
        static MatrixCursor rows;
        static boolean conversationsFail;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the mms-sms authority fails. The sms authority keeps answering.
            if (conversationsFail && uri.getAuthority().equals("mms-sms")) {
                throw new SecurityException("conversations are not readable");
            }
            // Every query gets the same cursor, whatever its uri, selection or order.
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Reads an answer of the form ["true","<base64 jpeg>"] back into the text encoded in the
     * image, using ZXing.
     */
    private static String decode(String answer) throws Exception {
        // Strips the 9-character prefix ["true"," and the closing "]. The line breaks that
        // Base64.DEFAULT inserts arrive JSON-escaped as \n and are removed.
        String base64 = answer.substring("[\"true\",\"".length(), answer.length() - 2).replace("\\n", "");
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The stride equals the width, so the pixels fill row by row.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void barcodeImagesDecodeBackToTheirData() throws Exception {
        // Sizes arrive as the strings widthS and heightS. The data must survive JPEG compression
        // well enough to decode back.
        assertEquals("KF-2024-0042", decode(call("getBarcodeBase64", "{\"data\":\"KF-2024-0042\",\"widthS\":\"400\",\"heightS\":\"120\"}")));
        // Non-ASCII text must come back from the QR code unchanged.
        assertEquals("https://example.org/订单/7", decode(call("getQrcodeBase64", "{\"data\":\"https://example.org/订单/7\",\"widthS\":\"300\",\"heightS\":\"300\"}")));
        // A non-numeric width gives the generic error.
        assertEquals("[\"false\",\"系统忙，请重试\"]", call("getQrcodeBase64", "{\"data\":\"x\",\"widthS\":\"wide\",\"heightS\":\"300\"}"));
    }

    @Test
    public void notificationTapLoadsItsTargetAndTheBadgeFollows() throws Exception {
        // The badge count is static, so it is reset in case an earlier test left it non-zero.
        NotificationHelper.badgeCount = 0;
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("[\"true\",\"1\"]", call("areNotificationsEnabled", null));
        call("pushNotify", "{\"msgtitle\":\"新订单\",\"msg\":\"您有一个新订单\",\"targetUrl\":\"https://example.org/orders/9\"}");
        idle();
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("新订单", shadowOf(posted.get(0)).getContentTitle());
        assertEquals(1, NotificationHelper.badgeCount);
        // findFirst().get() fails the test if no badge broadcast was sent.
        Intent badge = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).findFirst().get();
        assertEquals(1, badge.getIntExtra("badge_count", -1));

        // A tap loads the notification's targetUrl and clears the badge to 0.
        posted.get(0).contentIntent.send();
        assertEquals("https://example.org/orders/9", lastUrl());
        assertEquals(0, NotificationHelper.badgeCount);

        // two notifications waiting at once: each tap loads its own target
        call("pushNotify", "{\"msgtitle\":\"a\",\"msg\":\"m\",\"targetUrl\":\"https://example.org/a\"}");
        call("pushNotify", "{\"msgtitle\":\"b\",\"msg\":\"m\",\"targetUrl\":\"https://example.org/b\"}");
        // The taps go in the reverse order of posting, so a tap that loaded the newest target
        // would fail for "a".
        for (String tapped : new String[]{"b", "a"}) {
            shadowOf(manager).getAllNotifications().stream().filter(n -> tapped.equals(shadowOf(n).getContentTitle()))
                    .findFirst().get().contentIntent.send();
            assertEquals("https://example.org/" + tapped, lastUrl());
        }

        // With notifications off, pushNotify also shows a dialog asking to turn them on.
        shadowOf(manager).setNotificationsEnabled(false);
        assertEquals("[\"true\",\"0\"]", call("areNotificationsEnabled", null));
        call("pushNotify", "{\"msgtitle\":\"t\",\"msg\":\"m\"}");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("检测到您没有打开通知权限，是否去打开", message.getText().toString());
        // 4 counts the first notification, a, b and this one. So the dialog comes on top of
        // posting, and the taps removed none.
        assertEquals(4, shadowOf(manager).getAllNotifications().size());

        // openSystemset opens the app's notification settings. openSysSet opens the general
        // settings.
        call("openSystemset", null);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        call("openSysSet", null);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void statusBarAndScreen() throws Exception {
        // Type 0 sets FLAG_FULLSCREEN and type 1 clears it. Each change is checked after idle runs
        // the pending main-looper work.
        call("show2hideStatusBar", "{\"type\":\"0\"}");
        idle();
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        call("show2hideStatusBar", "{\"type\":\"1\"}");
        idle();
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        call("setStatusBarLightMode", "{\"str\":\"1\"}");
        idle();
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        call("setStatusBarLightMode", "{\"str\":\"0\"}");
        idle();
        assertEquals(0, main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // #FF8800 is read with full alpha as 0xFFFF8800.
        call("setStatusBar", "{\"hasSend\":\"#FF8800\"}");
        idle();
        assertEquals(0xFFFF8800, main.getWindow().getStatusBarColor());
        // A colour that cannot be parsed leaves the previous colour in place.
        call("setStatusBar", "{\"hasSend\":\"orange-ish\"}");
        idle();
        assertEquals(0xFFFF8800, main.getWindow().getStatusBarColor());

        call("setScreenOrientation", "{\"type\":\"LANDSCAPE\"}");
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        call("setScreenOrientation", "{\"type\":\"PORTRAIT\"}");
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void beepVibrateAndShake() throws Exception {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Type 3 does both: the beep plays and the vibrator runs for 200 ms.
        assertEquals("[\"true\",\"OK\"]", call("playBeep2Vibrate", "{\"type\":\"3\"}"));
        assertTrue(Feedback.beepPlayer.isPlaying());
        assertEquals(200L, shadowOf(vibrator).getMilliseconds());

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added so startShakeForCP has a sensor to listen to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        call("startShakeForCP", "{\"callback\":\"onShake\"}");
        WebAppBridge bridge = main.bridge;
        assertTrue(shadowOf(sensors).hasListener(bridge.shakeListener));
        // lastTime is moved 100 ms back so that only the force decides whether a reading counts.
        bridge.shakeListener.lastTime = System.currentTimeMillis() - 100;
        // Readings near gravity alone (1, 1, 9.8) are not a shake.
        bridge.shakeListener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{1f, 1f, 9.8f}).build());
        assertNotEquals("javascript:onShake()", lastUrl());
        bridge.shakeListener.lastTime = System.currentTimeMillis() - 100;
        // A strong jolt (30, 25, -20) is a shake, and it loads the callback.
        bridge.shakeListener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{30f, 25f, -20f}).build());
        assertEquals("javascript:onShake()", lastUrl());
        call("stopShakeForCP", null);
        assertFalse(shadowOf(sensors).hasListener(bridge.shakeListener));
    }

    @Test
    public void cacheSizeAndClearing() throws Exception {
        // 3 KB plus 1 KB in a subfolder gives 4096 bytes, printed as 4.00KB. So subfolders are
        // counted.
        Files.write(new File(app.getCacheDir(), "page.bin").toPath(), new byte[3 * 1024]);
        new File(app.getCacheDir(), "img").mkdirs();
        Files.write(new File(app.getCacheDir(), "img/a.jpg").toPath(), new byte[1024]);
        assertEquals("[\"true\",\"4.00KB\"]", call("getCatchSize", null));
        call("clearCatche", null);
        // Clearing empties the cache directory, subfolders included. An empty cache reads 0B.
        assertEquals(0, app.getCacheDir().list().length);
        assertEquals("[\"true\",\"0B\"]", call("getCatchSize", null));
    }

    @Test
    public void privacyConsentIsKeptAndPermissionsAsked() throws Exception {
        assertEquals("[\"true\",\"OK\"]", call("userAuth", null));
        // Consent is kept as USERAUTH = "1" in the userdata preferences.
        assertEquals("1", app.getSharedPreferences("userdata", Context.MODE_PRIVATE).getString("USERAUTH", ""));
        assertEquals(Manifest.permission.INTERNET, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void otherAppsAndUrls() throws Exception {
        // An empty package name gives the generic error and a toast naming the missing parameter.
        assertEquals("[\"false\",\"系统忙，请重试\"]", call("openApp", "{\"url\":\"\"}"));
        assertEquals("接口参数【包名】未传入", ShadowToast.getTextOfLatestToast());
        // A package that is not installed gives the install hint as a toast.
        call("openApp", "{\"url\":\"com.example.none\"}");
        assertEquals("在您的手机上未发现，请先下载安装这个APP吧", ShadowToast.getTextOfLatestToast());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.maps");
        // Registers a launcher activity, so the package counts as installed and openApp starts it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.maps", "com.example.maps.Home"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.maps", "com.example.maps.Home"),
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        assertEquals("[\"true\",\"OK\"]", call("openApp", "{\"url\":\"com.example.maps\"}"));
        assertEquals("com.example.maps.Home", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // goUrl loads the url it is given as it is.
        call("goUrl", "javascript:refresh()");
        assertEquals("javascript:refresh()", lastUrl());
    }

    @Test
    public void exitFinishesEveryActivity() throws Exception {
        SecurityManager before = System.getSecurityManager();
        // Every System.exit is refused with a SecurityException so the test JVM keeps running.
        // checkPermission allows everything else, including putting the old manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            call("exit", null);
        } finally {
            System.setSecurityManager(before);
        }
        // Every activity the application tracks must be finishing.
        for (Activity activity : MainApplication.instance.activities) {
            assertTrue(activity.isFinishing());
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void callsKeptAsWritten() throws Exception {
        assertEquals("[\"true\",\"OK\"]", call("setNavbarVisiable", "{\"show\":\"0\"}"));
        assertEquals("[\"true\",\"OK\"]", call("setTab", "{\"show\":\"1\"}"));
        assertEquals("[\"true\",\"该方法已废弃\"]", call("getServer", null));
        // Display takes several strings, so its argument is a JSON array.
        assertEquals("[\"true\",\"OK\"]", call("Display", "[\"msg\",\"3000\",\"cancel\"]"));
    }
}
