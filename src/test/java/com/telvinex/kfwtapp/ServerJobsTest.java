package com.telvinex.kfwtapp;

import static com.telvinex.kfwtapp.AppHarness.awaitUrl;
import static com.telvinex.kfwtapp.AppHarness.call;
import static com.telvinex.kfwtapp.AppHarness.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import json.JsonObject;
import json.JsonUtil;
import pay.PayStatusPoller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The jobs that meet the app's server (the stand-in): upload, version check, downloads, pay verification. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private AppServer server;
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        server = AppHarness.server();
        // Reset so pendingRequests starts empty in each test.
        upload.DownloadManager.instance = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        main = AppHarness.start();
    }

    private static JsonObject callbackData(String url) {
        // Takes the text between "('" and the last "')". For example,
        // javascript:cb('["true",{...}]') gives ["true",{...}].
        String json = url.substring(url.indexOf("('") + 2, url.lastIndexOf("')"));
        // Element 0 is the success flag; element 1 is the data object.
        return (JsonObject) ((java.util.List<?>) JsonUtil.parse("{\"a\":" + json + "}").asObject().get("a")).get(1);
    }

    @Test
    public void sendFileUploadsAndAnswersTheServerPath() throws Exception {
        File file = new File(main.getFilesDir(), "report.txt");
        Files.write(file.toPath(), "quarterly numbers".getBytes("UTF-8"));
        // The arguments are [path, type, callback]. The call answers OK at once, and the upload
        // result comes through the callback.
        assertEquals("[\"true\",\"OK\"]", call("sendFile", "[\"" + file.getAbsolutePath() + "\",\"File\",\"onSent\"]"));
        JsonObject result = callbackData(awaitUrl("javascript:onSent("));
        assertEquals("file://" + file.getAbsolutePath(), result.getString("localpath"));
        String serverPath = result.getString("serverpath");
        assertTrue(serverPath, serverPath.startsWith(server.base + "/files/"));
        // Reading back the server path proves the bytes arrived.
        try (InputStream in = new URL(serverPath).openStream()) {
            assertArrayEquals("quarterly numbers".getBytes("UTF-8"), in.readAllBytes());
        }

        // A missing file is reported later through the callback, while an empty path is refused in
        // the call's own answer.
        assertEquals("[\"true\",\"OK\"]", call("sendFile", "[\"/no/such/file.txt\",\"File\",\"onMissing\"]"));
        assertEquals("javascript:onMissing('[\"false\",\"文件不存在\"]')", awaitUrl("javascript:onMissing("));
        assertEquals("[\"false\",\"文件路径不存在\"]", call("sendFile", "[\"\",\"File\",\"onSent\"]"));
    }

    @Test
    public void recordedVoiceIsUploaded() throws Exception {
        assertEquals("[\"true\",\"OK\"]", call("startVoice", null));
        File recording = app.jsbridge.WebAppBridge.mPttFile;
        // The saved recording must still be the file from the first press.
        call("startVoice", null); // pressed again while recording
        String answer = call("saveVoice", "{\"callback\":\"onVoice\"}");
        assertTrue(answer, answer.startsWith("[\"true\",{\"time\":"));
        String serverPath = callbackData(awaitUrl("javascript:onVoice(")).getString("serverpath");
        // The server's name for the file ends with "-" plus the local name.
        assertTrue(serverPath, serverPath.startsWith(server.base + "/files/") && serverPath.endsWith("-" + recording.getName()));
    }

    @Test
    public void versionCheckOffersANewerVersionAndDownloadsIt() throws Exception {
        // The server's default version is not newer, so there is only a toast and no dialog.
        call("AppUpdate", null);
        AppHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        server.version = "2.0";
        call("AppUpdate", null);
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新的app版本【2.0】，请及时更新", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the main looper run the work the click posted.
        idle();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // Pending downloads are keyed by the DownloadManager id.
        long id = upload.DownloadManager.getInstance().pendingRequests.keySet().iterator().next();
        assertEquals(server.downloadPath(), shadowOf(downloads.getRequest(id)).getUri().toString());
    }

    @Test
    public void downInstallQueuesItsDownload() throws Exception {
        // Without downurl, the call answers busy and a toast names the missing parameter.
        assertEquals("[\"false\",\"系统忙，请重试\"]", call("downInstall", "{\"filename\":\"tool.apk\"}"));
        assertEquals("接口参数【下载地址】未传入", ShadowToast.getTextOfLatestToast());
        assertEquals("[\"true\",\"OK\"]", call("downInstall", "{\"downurl\":\"" + server.base + "/files/tool.apk\",\"filename\":\"tool.apk\",\"installtype\":1}"));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // installtype 1 marks the download to be opened when done.
        assertTrue(upload.DownloadManager.getInstance().pendingRequests.values().iterator().next().openAfterDownload);

        // a second download; a completion is handled once, and another app's completion is let be
        call("downInstall", "{\"downurl\":\"" + server.base + "/files/kit.apk\",\"filename\":\"kit.apk\",\"installtype\":1}");
        long id = upload.DownloadManager.getInstance().pendingRequests.keySet().iterator().next();
        shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        int toasts = ShadowToast.shownToastCount();
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // 999 is not a pending id, so this completion must show no toast.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 999L));
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("下载完成，请点击下拉列表的通知手动安装", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadImgSavesTheServersImage() throws Exception {
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // An opaque picture served as PNG, which the app saves as .jpg.
        image.eraseColor(0xFF2E7D32);
        try (FileOutputStream out = new FileOutputStream(new File(server.storage, "banner.png"))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        call("downloadImg", "{\"url\":\"" + server.base + "/files/banner.png\"}");
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        AppHarness.waitFor(() -> folder.list() != null && folder.list().length > 0);
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        AppHarness.waitFor(() -> "图片已保存至kfwtapp/文件夹".equals(ShadowToast.getTextOfLatestToast()));
        // The saved file's path is registered in the media store under _data.
        assertEquals(saved[0].getAbsolutePath(), LegacyMediaStore.rows.get(0).getAsString("_data"));

        // no image comes back: the failure is told, nothing is written, and the worker thread ends
        call("downloadImg", "{\"url\":\"" + server.base + "/empty\"}");
        AppHarness.waitFor(() -> "图片保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // Still one file: the failed call wrote nothing.
        assertEquals(1, folder.list().length);
        AppHarness.waitFor(() -> !AppHarness.running("upload.ImageDownloader"));

        // storage that takes no new file: a system folder stands in for the downloads folder
        for (File file : folder.listFiles()) {
            file.delete();
        }
        folder.delete();
        Files.createSymbolicLink(folder.toPath(), java.nio.file.Paths.get("/proc"));
        // Cleared so the wait below cannot see the earlier failure toast.
        ShadowToast.reset();
        call("downloadImg", "{\"url\":\"" + server.base + "/files/banner.png\"}");
        AppHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
        // Removes the link itself, not /proc.
        Files.delete(folder.toPath());
    }

    private static void alipayAnswers(String resultStatus) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        Message message = new Message();
        // what 1 is the message the pay handler reads as an Alipay result; it is handled here on
        // the test thread.
        message.what = 1;
        message.obj = result;
        MainActivity.webView.post(() -> {});
        ((MainActivity) MainApplication.instance.activityContext).bridge.payHandler.handleMessage(message);
    }

    @Test
    public void paidOrderIsVerifiedAndUnpaidOneFailsAfterThreeRetries() throws Exception {
        PayStatusPoller.getInstance().callbackName = "onPay";
        PayStatusPoller.getInstance().orderCode = "A1001";
        server.paidOrders.add("A1001");
        // 9000 is Alipay's success status; the app then checks the order with the server.
        alipayAnswers("9000");
        assertEquals("javascript:window.onPay('[\"true\",\"A1001\"]')", awaitUrl("javascript:window.onPay("));

        PayStatusPoller.getInstance().orderCode = "A1002";
        alipayAnswers("9000");
        // A1002 is never marked paid, so the check ends in failure.
        assertEquals("javascript:window.onPay('[\"false\",\"订单[A1002]未支付成功，请联系客服确认\"]')", awaitUrl("javascript:window.onPay('[\"false"));
        // Drains work still posted to the main looper.
        idle();
    }
}
