/*
 * Saves a remote image as a JPEG in the public Downloads folder, registers it with the media
 * library and reports the result in a toast. saveImage stores its arguments in static fields,
 * shows a progress dialog and starts saveTask on a new thread. saveTask downloads and decodes the
 * bytes, calls writeToGallery, sets resultMessage, then messages handler, which dismisses the
 * dialog and shows resultMessage. All state is static and shared, so a second save started before
 * the first finishes overwrites fields the first is still reading.
 */
package upload;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import app.device.MediaUtil;

import com.telvinex.kfwtapp.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageDownloader {
    public static Context context;
    public static String imageUrl;
    public static String imageName;
    public static Bitmap bitmap;
    public static String saveDir;
    public static File downloadDir;
    public static String resultMessage;
    public static ProgressDialog progressDialog;

    public static Runnable saveTask = new Runnable () {
        @Override
        public void run () {
            // The worker thread needs its own looper for the failure toast below and for the
            // Handler that later ends this loop.
            Looper.prepare();
            try {
                // Null means the server answered with a code other than 200. decodeByteArray also
                // returns null when the bytes are not an image.
                byte[] imageBytes = downloadBytes(imageUrl);
                if(imageBytes != null) {
                    bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                }
                else {
                    bitmap = null;
                    Toast.makeText(MainApplication.instance.getApplicationContext(),"图片保存失败!",Toast.LENGTH_LONG).show();
                }
                if (bitmap == null) {
                    // nothing came back, or it is no image: nothing is written
                    throw new IOException("no image at " + imageUrl);
                }
                writeToGallery(bitmap, imageName);
                String appName = MainApplication.getAppLabel(context);
                resultMessage = "图片已保存至" + appName + "/文件夹";
            }
            catch(IOException e){
                resultMessage = "图片保存失败";
                e.printStackTrace();
            }
            catch(Exception e){
                resultMessage = "图片保存失败";
                e.printStackTrace();
            }
            // The message carries no data; handleMessage reads the static resultMessage set just
            // above.
            handler.sendMessage(handler.obtainMessage());
            // the toast above is shown through this thread's looper: it ends once a long toast is gone
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Looper.myLooper().quit();
                }
            }, 4000);
            // Blocks this thread until the delayed quit runs, about 4 seconds after the result is
            // sent.
            Looper.loop();
        }
    };

    /**
     * Created without a looper argument, so it binds to the thread that first uses this class, and
     * dismisses the dialog on that thread.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            progressDialog.dismiss();
            Log.d("ImgDonwloads", resultMessage);
            Toast.makeText(MainApplication.instance.getApplicationContext(),resultMessage,Toast.LENGTH_SHORT).show();
        }
    };

    public static void saveImage(Context context, String imageUrl, String saveDir, String imageName) {
        ImageDownloader.context = context;
        ImageDownloader.imageUrl = imageUrl;
        ImageDownloader.imageName = imageName;
        ImageDownloader.saveDir = saveDir;
        // The indeterminate dialog stays up until handleMessage dismisses it.
        progressDialog = ProgressDialog.show(context, "保存图片", "图片正在保存中，请稍等...", true);
        new Thread(saveTask).start();
    }

    public static byte[] downloadBytes(String path) throws Exception{
        // 首先建立网络连接，然后再下载
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Only the connect wait is limited, to 5 seconds. The whole body is then read into memory
        // in 1 KB chunks.
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        InputStream inStream = conn.getInputStream();
        if (conn.getResponseCode() == 200) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            inStream.close();
            return outStream.toByteArray();
        }
        return null;
    }

    public static void writeToGallery(Bitmap bitmap, String fileName) throws IOException {
        // mkdir creates only the last level of this path.
        downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        if (!downloadDir.exists()) {
            downloadDir.mkdir();
        }
        // An existing file with the same name is replaced, because FileOutputStream truncates it.
        // Quality 100 below keeps the most JPEG detail.
        File imageFile = new File(downloadDir, fileName + ".jpg");
        FileOutputStream fos;
        // Write errors are printed and rethrown, so saveTask reports failure.
        try{
            fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        }catch(FileNotFoundException e){
            e.printStackTrace();
            throw e;
        }catch (IOException e){
            e.printStackTrace();
            throw e;
        }
        // 将图片登记到系统媒体库
        String absolutePath = imageFile.getAbsolutePath();
        // Registration uses the helper-built ContentValues plus the time taken and orientation.
        // The name always ends in .jpg, so the MIME choice below resolves to image/jpeg.
        if (MediaUtil.fileExists(absolutePath)) {
            long time = MediaUtil.getTimestamp(0L);
            ContentValues values = MediaUtil.createContentValues(absolutePath, time);
            values.put("datetaken", time);
            values.put("orientation", 0);
            String lowerPath = absolutePath.toLowerCase();
            String mimeType;
            if (lowerPath.endsWith("jpg") || lowerPath.endsWith("jpeg")) {
                mimeType = "image/jpeg";
            } else if (lowerPath.endsWith("png")) {
                mimeType = "image/png";
            } else if (lowerPath.endsWith("gif")) {
                mimeType = "image/gif";
            } else {
                mimeType = "image/jpeg";
            }
            values.put("mime_type", mimeType);
            context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }
}
