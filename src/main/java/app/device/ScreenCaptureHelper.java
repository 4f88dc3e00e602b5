/*
 * Takes one screenshot through a MediaProjection. requestCapturePermission opens the system
 * consent screen with request code 2, and the caller must later pass the granted projection to
 * captureScreen. captureScreen mirrors the real display into an ImageReader through a virtual
 * display, waits one second, reads the latest RGBA frame, strips the row padding, saves the bitmap
 * to the gallery under a timestamp name, plays a shutter sound and shows a toast. Below API 21
 * neither method captures anything. Once the virtual display exists, the projection is stopped at
 * the end, so each capture needs a new projection.
 */
package app.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.telvinex.kfwtapp.MainApplication;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ScreenCaptureHelper {

    @SuppressLint("WrongConstant")
    public static void captureScreen(Context activity, MediaProjection mediaProjection, String savePath) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.i("屏幕截屏", "安卓版本低于5.0不支持截屏");
            return;
        }
        try {
            // Real metrics give the full physical display size, including system bars, so the
            // capture covers the whole screen.
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
            // RGBA_8888 gives 4 bytes per pixel, the same layout as the ARGB_8888 bitmap that is
            // later filled straight from the buffer.
            ImageReader imageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2);
            // The virtual display renders into the reader's surface at screen size and density; no
            // callback or handler is passed.
            VirtualDisplay virtualDisplay = mediaProjection.createVirtualDisplay("ScreenCapture", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY, imageReader.getSurface(), null, null);

            Image image = null;

            try {
                // give the virtual display time to render a frame
                SystemClock.sleep(1000);
                // Returns null if no frame has arrived yet, in which case nothing is saved and no
                // error is logged.
                image = imageReader.acquireLatestImage();
                if (image != null) {
                    Image.Plane[] planes = image.getPlanes();
                    // RGBA output has a single plane, so only plane 0 is read.
                    if (planes.length != 0 && planes[0].getBuffer() != null) {
                        int width = image.getWidth();
                        int height = image.getHeight();
                        int pixelStride = planes[0].getPixelStride();
                        int rowStride = planes[0].getRowStride();
                        ByteBuffer buffer = planes[0].getBuffer();
                        // bytes of padding at the end of each row
                        int offset = rowStride - pixelStride * width;

                        // Widening the bitmap by the padding lets each bitmap row match one buffer
                        // row, so copyPixelsFromBuffer reads the padded layout as is. Example:
                        // width 1080, pixelStride 4, rowStride 4352 gives an offset of 32 bytes,
                        // which is 8 pixels, so the bitmap is 1088 wide; the padding is then cut off.
                        Bitmap padded = Bitmap.createBitmap(width + offset / pixelStride, height, Bitmap.Config.ARGB_8888);
                        padded.copyPixelsFromBuffer(buffer);
                        // Crops away the padding columns, leaving exactly width by height pixels.
                        Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, width, height);

                        // Names have one-second resolution, so two captures within the same second
                        // get the same name.
                        String fileName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(System.currentTimeMillis())).replace(" ", "");
                        ImageUtil.saveToGallery(bitmap, fileName);
                        Feedback.getInstance(false, false, activity).playShutter();
                        // savePath only appears in this message; it is not passed to
                        // saveToGallery.
                        Toast.makeText(MainApplication.instance.getApplicationContext(), "截屏成功,图片已保存至" + savePath + "/文件夹", Toast.LENGTH_SHORT).show();

                        bitmap.recycle();
                    }
                }
            } catch (Exception e) {
                // Failures while reading or saving are logged here, and the finally block still
                // releases everything.
                Log.e("屏幕截屏", "获取屏幕截图失败", e);
            } finally {
                // The image is closed before its reader, and the display is released before the
                // projection is stopped.
                if (image != null) {
                    image.close();
                }
                imageReader.close();
                if (virtualDisplay != null) {
                    virtualDisplay.release();
                }
                imageReader.setOnImageAvailableListener(null, null);
                // Ends the projection, so the next capture must request permission again.
                mediaProjection.stop();
            }
        } catch (Exception e) {
            Log.e("屏幕截屏", "截屏失败", e);
        }
    }

    /**
     * The context must really be an Activity for the cast to succeed. The result comes back
     * through onActivityResult with request code 2.
     */
    public static void requestCapturePermission(Context activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaProjectionManager projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent intent = projectionManager.createScreenCaptureIntent();
            ((Activity) activity).startActivityForResult(intent, 2);
        } else {
            Toast.makeText(MainApplication.instance.getApplicationContext(), "安卓版本低于5.0不支持截屏", Toast.LENGTH_SHORT).show();
        }
    }
}
