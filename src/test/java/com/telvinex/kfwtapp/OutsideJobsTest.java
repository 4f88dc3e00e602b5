package com.telvinex.kfwtapp;

import static com.telvinex.kfwtapp.AppHarness.awaitUrl;
import static com.telvinex.kfwtapp.AppHarness.call;
import static com.telvinex.kfwtapp.AppHarness.idle;
import static com.telvinex.kfwtapp.AppHarness.lastUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.telvinex.kfwtapp.wxapi.WXEntryActivity;
import com.telvinex.kfwtapp.wxapi.WXPayEntryActivity;
import com.telvinex.service.MediaProjectionService;
import com.telvinex.zxing.CustomViewfinderView;
import com.telvinex.zxing.ZxingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.device.Feedback;
import app.device.ImageUtil;
import app.device.ScreenRecorder;
import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import pay.WeChatPay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Jobs that meet outside parties, played by the served SDKs, Robolectric's shadows and stubs/. */
@RunWith(RobolectricTestRunner.class)
public class OutsideJobsTest {
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        AppHarness.server();
        // Granted before start, so none of these jobs stops at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        main = AppHarness.start();
    }

    /** The scanner screen, with a picked picture answered as the gallery would. */
    private Intent scanPicture(Bitmap picture) throws Exception {
        // A fresh scanner each time, since it finishes after one picked picture.
        ZxingActivity scanner = Robolectric.buildActivity(ZxingActivity.class).setup().get();
        // The photo button starts the gallery with request code 1.
        scanner.findViewById(R.id.imageButton_photoscan).performClick();
        File file = new File(scanner.getFilesDir(), "picked.png");
        // With null, nothing is written to the file.
        if (picture != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the decoder sees exactly the bars that were drawn.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        assertEquals(1, shadowOf(scanner).getNextStartedActivityForResult().requestCode);
        scanner.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The scanner finishes after a pick whether or not a code was found.
        assertTrue(scanner.isFinishing());
        // Null when no code was found, because no result intent was set.
        return shadowOf(scanner).getResultIntent();
    }

    @Test
    public void scannerScreenDecodesAPickedPicture() throws Exception {
        ZxingActivity scanner = Robolectric.buildActivity(ZxingActivity.class).setup().get();
        assertTrue(scanner.findViewById(R.id.zxing_toolbar) instanceof Toolbar);
        assertTrue(scanner.findViewById(R.id.zxing_viewfinder_view) instanceof CustomViewfinderView);
        assertTrue(scanner.findViewById(R.id.imageButton_flashlight) instanceof ImageButton);

        // Round trip: ImageUtil draws the code, and the scanner must read back the same text.
        assertEquals("https://example.org/qr", scanPicture(ImageUtil.createQrCodeBitmap("https://example.org/qr", 300, 300)).getStringExtra("SCAN_RESULT"));
        assertEquals("KF-0042", scanPicture(ImageUtil.createCode128Bitmap("KF-0042", 400, 120)).getStringExtra("SCAN_RESULT"));
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // A 200x200 all-white picture holds no code, so there is no result, only a toast.
        blank.eraseColor(0xFFFFFFFF);
        assertNull(scanPicture(blank));
        assertEquals("未检测到一维/二维条码", ShadowToast.getTextOfLatestToast());
    }

    /** The system's consent to a screen capture: its result carries the projection (calls recorded). */
    private static Intent consent(List<String> projectionCalls) throws Exception {
        // The projection interface is loaded by name.
        Class<?> projection = Class.forName("android.media.projection.IMediaProjection");
        Binder binder = new Binder();
        // Records each method the app calls on the projection. Boolean methods answer true, int
        // methods 0, and the rest null.
        Object impl = Proxy.newProxyInstance(projection.getClassLoader(), new Class<?>[]{projection}, (proxy, method, args) -> {
            projectionCalls.add(method.getName());
            Class<?> type = method.getReturnType();
            return type == boolean.class ? true : type == int.class ? 0 : null;
        });
        // attachInterface lets queryLocalInterface return the proxy in process, so the projection
        // is built over it without a real system service.
        binder.attachInterface((IInterface) impl, projection.getName());
        Bundle extras = new Bundle();
        // The extra under which the consent result carries the projection binder.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    @Test
    public void screenCaptureAndRecordingReachTheService() throws Exception {
        List<String> projectionCalls = new ArrayList<>();
        call("screenCapture", "{\"callback\":\"onCapture\"}");
        // Capture consent is request code 2; a cancel starts no service.
        assertEquals(2, shadowOf(main).getNextStartedActivityForResult().requestCode);
        main.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedService());
        main.onActivityResult(2, Activity.RESULT_OK, consent(projectionCalls));
        Intent capture = shadowOf(main).getNextStartedService();
        assertEquals(MediaProjectionService.class.getName(), capture.getComponent().getClassName());
        // The request code travels to the service and tells capture (2) from recording (3).
        assertEquals(2, capture.getIntExtra("requestCode", -1));
        // startCommand(flags 0, startId 1).
        MediaProjectionService service = Robolectric.buildService(MediaProjectionService.class, capture).create().startCommand(0, 1).get();
        assertEquals("截屏通知", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
        // Capture only starts the projection.
        assertEquals(List.of("start"), projectionCalls);
        // the system restarts the killed service without an intent
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 3));
        // a phone without the system's shutter sound: the capture goes on in silence
        ShadowMediaPlayer.addException(DataSource.toDataSource("file:///system/media/audio/ui/camera_click.ogg"), new IOException("no such file"));
        // Set to null so getInstance builds a fresh player, whose data source now throws. The
        // player must stay null and playShutter must not throw.
        Feedback.shutterPlayer = null;
        Feedback.getInstance(false, false, main).playShutter();
        assertNull(Feedback.shutterPlayer);

        // Robolectric's MediaProjection refuses a virtual display without a registered callback (a rule
        // for apps targeting SDK 34+), so capture and recorder get as far as that; the recorder then
        // releases the projection.
        projectionCalls.clear();
        call("screenRecorder", "{\"type\":\"start\"}");
        // Recording consent is request code 3.
        assertEquals(3, shadowOf(main).getNextStartedActivityForResult().requestCode);
        main.onActivityResult(3, Activity.RESULT_OK, consent(projectionCalls));
        Intent record = shadowOf(main).getNextStartedService();
        assertEquals(3, record.getIntExtra("requestCode", -1));
        service = Robolectric.buildService(MediaProjectionService.class, record).create().startCommand(0, 2).get();
        assertEquals("录屏通知", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
        // Only presence is checked, not the order of start and stop.
        assertTrue(projectionCalls.toString(), projectionCalls.contains("start") && projectionCalls.contains("stop"));
        // Pause and stop still answer OK after the recorder has given up.
        assertEquals("[\"true\",\"OK\"]", call("screenRecorder", "{\"type\":\"pause\"}"));
        assertEquals("[\"true\",\"OK\"]", call("screenRecorder", "{\"type\":\"stop\"}"));
        // After stop, isRunning is false and the handler is gone.
        assertTrue(!ScreenRecorder.getInstance().isRunning.get() && ScreenRecorder.getInstance().handler == null);
    }

    @Test
    public void currentLocationAndAddressLookUp() throws Exception {
        LocationManager locations = (LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Reset so the singleton is built again against this test's location service.
        upload.LocationManager.instance = null;
        // The geocoder the location manager uses; its shadow sets the addresses it returns.
        Geocoder geocoder = TencentLocationManager.getInstance(main).geocoder;
        call("CurrentLocation", "{\"callback\":\"onLoc\"}");
        // With no provider enabled and no last fix, the page gets an error object, not the usual
        // array.
        assertEquals("javascript:onLoc('{\"msg\":\"error\"}')", awaitUrl("javascript:onLoc("));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2741);
        here.setLongitude(120.1551);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address address = new Address(Locale.CHINA);
        address.setCountryName("中国");
        address.setAdminArea("浙江省");
        address.setLocality("杭州市");
        address.setSubLocality("上城区");
        address.setThoroughfare("解放路");
        address.setAddressLine(0, "浙江省杭州市上城区解放路");
        address.setLatitude(30.2741);
        address.setLongitude(120.1551);
        List<Address> known = new ArrayList<>();
        known.add(address);
        shadowOf(geocoder).setFromLocation(known);
        call("CurrentLocation", "{\"callback\":\"onHere\"}");
        String answer = awaitUrl("javascript:onHere(");
        // Latitude comes from the fix; city and street come from the Address (locality,
        // thoroughfare).
        assertTrue(answer, answer.contains("\"latitude\":30.2741") && answer.contains("\"city\":\"杭州市\"") && answer.contains("\"street\":\"解放路\""));

        call("address2geo", "{\"city\":\"杭州市\",\"address\":\"解放路\",\"callback\":\"onGeo\"}");
        String geo = awaitUrl("javascript:onGeo(");
        assertTrue(geo, geo.contains("\"lat\":30.2741") && geo.contains("\"lng\":120.1551"));
        // An empty list means no match, so the page gets a failure.
        shadowOf(geocoder).setFromLocation(new ArrayList<>());
        call("address2geo", "{\"city\":\"杭州市\",\"address\":\"无此路\",\"callback\":\"onNone\"}");
        assertEquals("javascript:onNone('[\"false\",\"系统定位失败，请重试\"]')", awaitUrl("javascript:onNone("));
    }

    @Test
    public void weChatLoginCodeReachesThePage() throws Exception {
        // This only sends the login request; the code arrives later through WXEntryActivity.
        assertEquals("[\"true\",\"OK\"]", call("appLoginWx", "{\"callback\":\"onWxLogin\"}"));
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode 0 is success.
        resp.errCode = 0;
        resp.code = "071abcCODE";
        entry.onResp(resp);
        Intent front = shadowOf(entry).getNextStartedActivity();
        // Brings the existing MainActivity to the front instead of stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, front.getFlags());
        assertEquals("javascript:window.onWxLogin('071abcCODE')", lastUrl());

        WXMediaMessage message = new WXMediaMessage();
        WXAppExtendObject extend = new WXAppExtendObject();
        extend.extInfo = "from WeChat";
        message.mediaObject = extend;
        entry.onShowMessageFromWXReq(message);
        assertEquals("from WeChat", ShadowToast.getTextOfLatestToast());
        // A message from WeChat opens WelActivity.
        assertEquals(WelActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    private static String md5(String text) throws Exception {
        // BigInteger signum 1 keeps the digest unsigned, and %032x keeps leading zeros, so the
        // result is always 32 lowercase hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())));
    }

    @Test
    public void alipayAndWeChatPay() throws Exception {
        // colorbeanstype is a JSON string inside JSON, so it is escaped twice. It carries the
        // fields of both pay methods.
        String order = "{\"colorbeanstype\":\"{\\\"type\\\":\\\"1\\\",\\\"out_trade_no\\\":\\\"T1\\\",\\\"orderInfo\\\":\\\"app_id=1&biz=x\\\","
                + "\\\"partnerid\\\":\\\"1900000109\\\",\\\"prepayid\\\":\\\"wx201410272009395522657a690389285100\\\",\\\"wxpaykey\\\":\\\"KEY123\\\"}\",\"callback\":\"onPay\"}";
        // Without a login, alipay is refused at once.
        assertEquals("[\"false\",\"用户未登录\"]", call("alipay", order));
        call("login", "{\"cuserid\":\"u1\"}");
        assertEquals("[\"true\",\"OK\"]", call("alipay", order));
        // T1 is not among the server's paid orders, so verification reports failure.
        assertEquals("javascript:window.onPay('[\"false\",\"订单[T1]未支付成功，请联系客服确认\"]')", awaitUrl("javascript:window.onPay("));

        List<BaseReq> sent = new ArrayList<>();
        // Only sendReq records the request and answers true; every other method answers false.
        WeChatPay.getInstance().api = (IWXAPI) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") && sent.add((BaseReq) args[0]));
        assertEquals("[\"true\",\"OK\"]", call("wxpay", order.replace("onPay", "onWxPay")));
        PayReq req = (PayReq) sent.get(0);
        // The sign is the MD5 of the fields in key order, with &key= appended.
        assertEquals(md5("appid=YOUR_WECHAT_APP_ID&noncestr=" + req.nonceStr + "&package=Sign=WXPay&partnerid=1900000109&prepayid="
                + req.prepayId + "&timestamp=" + req.timeStamp + "&key=KEY123"), req.sign);

        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp failed = new PayResp();
        // -2 is the user cancel code; it is reported as not paid.
        failed.errCode = -2;
        entry.onResp(failed);
        assertEquals("javascript:window.onWxPay('[\"false\",\"订单[T1]未支付成功，请联系客服确认\"]')", lastUrl());
        // Once T1 is marked paid, a success response passes verification.
        AppHarness.server().paidOrders.add("T1");
        PayResp paid = new PayResp();
        paid.errCode = 0;
        entry.onResp(paid);
        assertEquals("javascript:window.onWxPay('[\"true\",\"T1\"]')", awaitUrl("javascript:window.onWxPay('[\"true"));
    }

    @Test
    public void shareSheetsMoreEntryOpensTheSystemChooser() throws Exception {
        call("shareMsg", "{\"shareUrl\":\"https://example.org/p/1\",\"sharemsgTitle\":\"好物\",\"sharemsgText\":\"快来看\",\"shareimgPath\":\"\"}");
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        // The first item of the share sheet is the system chooser entry.
        assertEquals("更多", shadowOf(sheet).getItems()[0].toString());
        shadowOf(sheet).clickOnItem(0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("好物", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("快来看", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
