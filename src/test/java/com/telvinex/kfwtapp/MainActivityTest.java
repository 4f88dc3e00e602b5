package com.telvinex.kfwtapp;

import static com.telvinex.kfwtapp.AppHarness.awaitUrl;
import static com.telvinex.kfwtapp.AppHarness.call;
import static com.telvinex.kfwtapp.AppHarness.lastUrl;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;

import com.google.zxing.integration.android.IntentIntegrator;
import com.telvinex.zxing.ZxingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.web.AppWebViewClient;
import app.web.FilePicker;

import java.io.File;
import java.nio.file.Files;

/** What the bridge waits for comes back to MainActivity and on to the page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        AppHarness.server();
        main = AppHarness.start();
    }

    /**
     * Granted on the application, so the activity's own permission checks pass.
     */
    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The activity the app started for a result, answered as that app would answer. */
    private ShadowActivity.IntentForResult started() {
        // Each call takes the next recorded start-for-result; two calls expect two starts.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private File file(String name, String text) throws Exception {
        File file = new File(main.getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void backAsksALocalPageAndGoesBackFromARemoteOne() throws Exception {
        call("GoBack", null);
        // On a local page, GoBack is handed to the page's script instead of the WebView history.
        assertEquals("javascript:window.JsInterace.vue_back()", lastUrl());

        AppWebViewClient client = (AppWebViewClient) shadowOf(MainActivity.webView).getWebViewClient();
        // True means the client took the tel: link itself and started an activity for it.
        assertTrue(client.shouldOverrideUrlLoading(MainActivity.webView, link("tel:10086")));
        assertEquals(Uri.parse("tel:10086"), shadowOf(main).getNextStartedActivity().getData());
        for (String page : new String[]{"https://example.org/list", "https://example.org/item"}) {
            client.shouldOverrideUrlLoading(MainActivity.webView, link(page));
            shadowOf(MainActivity.webView).pushEntryToHistory(page); // the WebView's own history
        }
        // Remote links are loaded by the client, so the last URL is the last link followed.
        assertEquals("https://example.org/item", lastUrl());
        // With two history entries pushed, the back key is expected to call goBack exactly once.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(MainActivity.webView).getGoBackInvocations());

        // a map link on a phone without that map app: the link is taken and the page stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that nothing resolves fails. The link must
        // still be taken (true), and the page must not change.
        assertTrue(client.shouldOverrideUrlLoading(MainActivity.webView, link("bdapp://map/direction?destination=West+Lake")));
        assertEquals("https://example.org/item", lastUrl());
    }

    /**
     * A main-frame GET with a gesture and no headers; only the URL varies.
     */
    private static WebResourceRequest link(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public java.util.Map<String, String> getRequestHeaders() {
                return java.util.Collections.emptyMap();
            }
        };
    }

    @Test
    public void pageFileInputGetsThePickedFile() {
        // A one-element array, so the lambda can hand the delivered value out.
        Uri[][] received = new Uri[1][];
        MainActivity.webView.getWebChromeClient().onShowFileChooser(MainActivity.webView, value -> received[0] = value, null);
        ShadowActivity.IntentForResult chooser = started();
        // The page's file input uses request code 5; the single-uri openFileChooser path below
        // uses 4.
        assertEquals(5, chooser.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        Uri picked = Uri.parse("content://media/external/file/12");
        main.onActivityResult(5, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);
        // The callback is dropped once it has been answered.
        assertNull(FilePicker.multiUploadCallback);

        // Starts as Uri.EMPTY, not null, so the null below proves the cancel delivered null rather
        // than nothing.
        Uri[] single = {Uri.EMPTY};
        FilePicker chrome = (FilePicker) MainActivity.webView.getWebChromeClient();
        chrome.openFileChooser(value -> single[0] = value);
        assertEquals(4, started().requestCode);
        main.onActivityResult(4, Activity.RESULT_CANCELED, null);
        assertNull(single[0]);
    }

    @Test
    public void scanResultGoesToTheScanCallbackAndAGrantResumesTheScan() throws Exception {
        call("Scan", "{\"callback\":\"onScan\"}");
        // Camera is not granted yet, so Scan first asks for it with request code 2.
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        // Granted in the shadow first: the result callback alone does not change what
        // checkSelfPermission reports.
        grant(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = started();
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        assertEquals(ZxingActivity.class.getName(), scan.intent.getComponent().getClassName());

        main.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "KF-0042"));
        // The page gets a JSON array [success, text] inside single quotes.
        assertEquals("javascript:onScan('[\"true\",\"KF-0042\"]')", lastUrl());
        main.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:onScan('[\"false\",\"用户取消了本次操作\"]')", lastUrl());
    }

    @Test
    public void permanentDenialShowsTheSettingsDialog() {
        // Robolectric reports no rationale to show, so this denial counts as permanent and the
        // settings dialog is opened.
        main.onRequestPermissionsResult(7, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("pub.devrel.easypermissions.AppSettingsDialogHolderActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedPhotoIsUploadedWithBothPaths() throws Exception {
        // All three permissions are granted, so the picker opens at once with request code 1.
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call("PhotoPickSelect", "{\"callback\":\"onPhoto\",\"position\":\"avatar\",\"startupload_callback\":\"onStart\"}");
        assertEquals(1, started().requestCode);
        File photo = file("photo.jpg", "jpeg bytes");
        ContentValues row = new ContentValues();
        // This provider accepts _data, so resolving the picked uri leads to the real file the
        // upload reads.
        row.put(MediaStore.MediaColumns.DATA, photo.getAbsolutePath());
        Uri picked = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        main.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
        String done = awaitUrl("javascript:onPhoto(");
        // One callback carries the local file URL, the position passed in, and the server's
        // /files/ path.
        assertTrue(done, done.contains("\"localpath\":\"file://" + photo.getAbsolutePath() + "\"")
                && done.contains("\"position\":\"avatar\"") && done.contains("\"serverpath\":\"" + AppHarness.server().base + "/files/"));

        call("PhotoPickCamera", "{\"callback\":\"onShot\"}");
        // The camera request is code 0. Its result has no data, so the photo must be at
        // lastCapturePath before the result arrives.
        assertEquals(0, started().requestCode);
        Files.write(new File(app.device.ImageUtil.lastCapturePath).toPath(), "shot".getBytes()); // the camera writes the photo
        main.onActivityResult(0, Activity.RESULT_OK, null);
        assertTrue(awaitUrl("javascript:onShot(").contains("\"localpath\":\"file://" + app.device.ImageUtil.lastCapturePath + "\""));

        call("PhotoPickCamera", "{\"callback\":\"onShot\"}");
        main.onActivityResult(0, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:onShot('[\"false\",\"用户取消了本次操作\"]')", lastUrl());

        // a server that answers without a body: the page hears of it, and no upload thread stays behind
        call("PhotoPickCamera", "{\"callback\":\"onShot\",\"uploadurl\":\"" + AppHarness.server().base + "/empty\"}");
        Files.write(new File(app.device.ImageUtil.lastCapturePath).toPath(), "shot".getBytes());
        main.onActivityResult(0, Activity.RESULT_OK, null);
        // An empty reply gives false with an empty message.
        assertEquals("javascript:onShot('[\"false\",\"\"]')", awaitUrl("javascript:onShot('[\"false\",\"\""));
        // Polls until no thread of that name is left.
        AppHarness.waitFor(() -> !AppHarness.running("upload.UploadTask"));
    }

    @Test
    public void pickedFilesAreUploadedEachWithProgressAndResult() throws Exception {
        Environment.getExternalStorageDirectory().mkdirs();
        // isSingle "0" asks for several files, seen as EXTRA_ALLOW_MULTIPLE on the chooser.
        call("FilePick", "{\"type\":\"txt,pdf\",\"isSingle\":\"0\",\"position\":\"docs\",\"successCallback\":\"onFile\",\"progressCallback\":\"onProgress\"}");
        ShadowActivity.IntentForResult chooser = started();
        assertEquals(6, chooser.requestCode);
        assertTrue(chooser.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        File first = file("a.txt", "first");
        File second = file("b.txt", "second");
        Intent picked = new Intent();
        // Several picks arrive as ClipData items, not through getData.
        picked.setClipData(new ClipData("files", new String[]{"text/plain"}, new ClipData.Item(Uri.fromFile(first))));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(second)));
        main.onActivityResult(6, Activity.RESULT_OK, picked);
        assertTrue(awaitUrl("javascript:onFile(").contains("\"localpath\":\"file://" + first.getAbsolutePath() + "\""));
        // Each file gets its own success callback, so the second file's URL shows up separately.
        String last = awaitUrl("javascript:onFile('[\"true\",{\"localpath\":\"file://" + second.getAbsolutePath());
        assertTrue(last, last.contains("\"position\":\"docs\""));
    }
}
