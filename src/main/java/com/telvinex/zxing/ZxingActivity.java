/*
 * Hosts the live camera scanner and a second path that decodes a barcode from a picked gallery
 * image. CaptureManager runs the camera decoding and gets every lifecycle and permission callback
 * forwarded to it. The photo button checks storage permissions and either opens the picker
 * directly or requests them under code 11; a grant then opens the picker. The picked image is
 * decoded first for one-dimensional formats and then for QR codes, with a QR match taking
 * precedence. Any text found is returned as SCAN_RESULT before the activity finishes.
 */
package com.telvinex.zxing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.telvinex.kfwtapp.MainApplication;
import com.telvinex.kfwtapp.R;

import base.BaseActivity;

import app.device.ImageUtil;

import java.io.IOException;
import java.util.EnumSet;
import java.util.List;

import navigation.BackClickListener;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import qrcode.QrCodeResult;

import scan.BarcodeFormats;
import scan.ScanResults;

public class ZxingActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    public CaptureManager barcodeManager;
    public DecoratedBarcodeView barcodeView;
    public ImageButton flashlightButton;
    public Toolbar toolbar;
    /**
     * Kept in step with the real torch state by the torch listener, so the flashlight button knows
     * which way to toggle.
     */
    public boolean torchOn = false;
    /**
     * Lets the anonymous click listener pass the activity to EasyPermissions, where `this` would
     * be the listener itself.
     */
    public ZxingActivity selfActivity;

    public Intent photoPickIntent;
    /**
     * Used both to launch the picker and to recognise its result in onActivityResult.
     */
    public int photoRequestCode = 1;

    /**
     * Only request code 11, the photo-button storage request, opens the picker; other grants just
     * show the toast.
     */
    @Override
    public final void onPermissionsGranted(int requestCode, List<String> perms){
        Toast.makeText(getApplicationContext(),"用户授权成功",Toast.LENGTH_SHORT).show();
        if(requestCode==11){
            photoPickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(photoPickIntent, photoRequestCode);


        }
    }

    /**
     * When a permission was permanently denied, the settings dialog is the only way left to enable
     * it; otherwise only the toast is shown.
     */
    @Override
    public final void onPermissionsDenied(int requestCode, List<String> perms){
        Toast.makeText(getApplicationContext(),"用户授权失败",Toast.LENGTH_SHORT).show();
        // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("权限已经被您拒绝")
                    .setRationale("如果不打开权限则无法使用该功能,点击确定去打开权限")
                    .build().show();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 returns before the super call, so it is handled neither here nor by the
        // superclass.
        if (requestCode == 0) {
            return;
        }

        if(photoRequestCode==requestCode) {
            // A null intent leaves the activity open with no result. A path that cannot be
            // resolved or decoded does the same, because the bitmap stays null.
            if(data != null) {
                String picturePath;
                try {
                    picturePath = ImageUtil.retrieveImagePath(this, photoPickIntent, data);
                } catch (IOException e) {
                    e.printStackTrace();
                    picturePath = null;
                }

                Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                if(bitmap!=null){
                    String scanResults="";
                    Result result = null;
                    // The ARGB pixels are copied row by row into a width×height array, e.g.
                    // 1000×800 gives 800000 ints, which RGBLuminanceSource turns into grey levels.
                    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    RGBLuminanceSource lunminance = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
                    BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(lunminance));
                    MultiFormatReader reader = new MultiFormatReader();
                    try {
                        // With null hints the reader tries every format it supports. Results of
                        // any format outside the list below are then ignored, leaving scanResults
                        // empty.
                        reader.setHints(null);
                        result = reader.decode(binaryBitmap);
                        if (result != null) {
                            BarcodeFormat format = result.getBarcodeFormat();
                            if (BarcodeFormats.containsAnyFormat(EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
                                    BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED,
                                    BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                                    BarcodeFormat.ITF, BarcodeFormat.CODABAR), format)) {
                                scanResults = result.getText();
                                ResultPoint[] points = result.getResultPoints();
                                float x = points[1].getX();
                                float y = points[1].getY();
                            }
                        }
                    } catch (NotFoundException e) {
                        // no one-dimensional barcode in the image; the QR scan below still runs
                    }
                    // The QR pass builds its own pixel buffer and binarizer and runs even when the
                    // one-dimensional pass succeeded.
                    ScanResults qr_results = new ScanResults(3);
                    int[] qrPixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                    bitmap.getPixels(qrPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    RGBLuminanceSource qrLuminance = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), qrPixels);
                    BinaryBitmap qrBinaryBitmap = new BinaryBitmap(new HybridBinarizer(qrLuminance));
                    QRCodeMultiReader qrReader = new QRCodeMultiReader();
                    try {
                        // decodeMultiple can return several QR codes from one image; only the
                        // first one kept is used below.
                        Result[] qrDecoded = qrReader.decodeMultiple(qrBinaryBitmap);
                        if (qrDecoded != null) {
                            for (Result qrResult : qrDecoded) {
                                if (qrResult != null && BarcodeFormats.containsAnyFormat(EnumSet.of(BarcodeFormat.QR_CODE), qrResult.getBarcodeFormat())) {
                                    QrCodeResult item = new QrCodeResult();
                                    item.text = qrResult.getText();
                                    ResultPoint[] qrPoints = qrResult.getResultPoints();
                                    float qrX = qrPoints[1].getX();
                                    float qrY = qrPoints[1].getY();
                                    qr_results.results.add(item);
                                }
                            }
                        }
                        // found is set only when at least one QR_CODE result was collected.
                        if (qr_results.results.size() > 0) {
                            qr_results.found = true;
                        }
                    } catch (NotFoundException e) {
                        e.printStackTrace();
                    }
                    // A QR result overrides a one-dimensional one. An image holding both an EAN_13
                    // and a QR code returns the QR text.
                    if(qr_results.found  && qr_results.results.size()>0){
                        scanResults = qr_results.results.get(0).text;
                    }
                    // Without setResult the activity finishes with Android's default result,
                    // RESULT_CANCELED, after the toast.
                    if(!scanResults.isEmpty()) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("SCAN_RESULT", scanResults);
                        setResult(RESULT_OK, resultIntent);
                    }
                    else
                        Toast.makeText(MainApplication.instance.getApplicationContext(), "未检测到一维/二维条码", Toast.LENGTH_LONG).show();
                    // The activity finishes whether or not a code was found, once the image
                    // decoded into a bitmap.
                    this.finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The translucent status bar flag is set before setContentView so the layout can draw
        // beneath the status bar.
        getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        setContentView(R.layout.activity_zxing);

        this.toolbar = findViewById(R.id.zxing_toolbar);
        // The toolbar replaces the action bar; the title is hidden and the navigation icon is
        // given the back listener.
        getDelegate().setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        this.toolbar.setNavigationOnClickListener(new BackClickListener(this));
        selfActivity = this;
        barcodeView = (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);
        barcodeView.setTorchListener(new DecoratedBarcodeView.TorchListener() {
            @Override
            public void onTorchOn() {
                torchOn = true;
            }

            @Override
            public void onTorchOff() {
                torchOn = false;
            }

        });
        flashlightButton = (ImageButton) findViewById(R.id.imageButton_flashlight);
        // Toggles based on torchOn; the flag itself changes only when the torch listener reports
        // the new state.
        flashlightButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               if (!torchOn) {
                                                   barcodeView.setTorchOn();
                                               } else {
                                                   barcodeView.setTorchOff();
                                               }
                                           }
                                       }
        );
// if the device does not have flashlight in its camera,
// then remove the switch flashlight button...
        if (!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            // Devices without a camera flash get no flashlight button.
            flashlightButton.setVisibility(View.GONE);
        }
        // get the view from activity_zxing.xml
        ImageButton photoscanButton = (ImageButton) findViewById(R.id.imageButton_photoscan);
        // Both storage permissions must be held before the picker opens; otherwise they are
        // requested under code 11, and onPermissionsGranted opens the picker on success.
        photoscanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,};
                if (EasyPermissions.hasPermissions(selfActivity,perms)) {
                    photoPickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickIntent, photoRequestCode);
                } else {
                    EasyPermissions.requestPermissions(selfActivity,"应用正在申请读取权限，请允许",11, perms);
                }
            }
        });




        // The manager reads its options from the launching intent and any saved state, then starts
        // camera decoding through the barcode view.
        barcodeManager = new CaptureManager(this, barcodeView);
        barcodeManager.initializeFromIntent(getIntent(), savedInstanceState);
        barcodeManager.decode();
    }

    @Override
    public final void onDestroy(){
        super.onDestroy();
        // CaptureManager.onDestroy sets its destroyed flag and removes pending timer and handler
        // work after super, so no decode callback reaches a finished activity.
        barcodeManager.onDestroy();
    }

    /**
     * Forwarded so the manager can stop the camera while the activity is not in the foreground.
     */
    @Override
    public final void onPause() {
        super.onPause();
        barcodeManager.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Both helpers receive every permission result: the capture manager handles camera
        // requests and EasyPermissions handles code 11.
        barcodeManager.onRequestPermissionsResult(requestCode,permissions,grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Forwarded so the manager can restart the camera after a pause.
     */
    @Override
    public final void onResume() {
        super.onResume();
        barcodeManager.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // CaptureManager saves the orientation lock under the key it reads in
        // initializeFromIntent, so a recreated screen keeps the same lock.
        barcodeManager.onSaveInstanceState(outState);
    }

    /**
     * The barcode view gets the first chance to consume a key; only keys it does not handle reach
     * the default activity handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event){
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode,event);
    }



}
