/*
 * Makes smaller JPEG copies of photos, draws Code 128 and QR barcodes as bitmaps, converts bitmaps
 * to Base64, and saves bitmaps to DCIM. The photo flow starts with createCaptureIntent, which
 * records lastCapturePath. retrieveImagePath then finds the picked or captured file and re-encodes
 * it when it exceeds 600000 bytes, while compressAndSave always re-encodes. Both re-encoding paths
 * shrink the image with decodeSampledBitmap, turn it upright with readExifRotation and
 * rotateBitmap, and write a millisecond-named JPEG to public Pictures, or to the activity's files
 * directory when external storage is not mounted.
 */
package app.device;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvinex.kfwtapp.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public final class ImageUtil {
   public static File dcimDir;
   

   /**
    * Target for re-encoded copies, and the camera output folder below API 24.
    */
   public static String getPicturesDirPath() {
      return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
   }

   /**
    * Returns the canonical path of the new JPEG, or null when the source cannot be decoded; the
    * source file is not touched.
    */
   public static String compressAndSave(String filePath) throws IOException {
      File dirFile;
      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
         dirFile = new File(getPicturesDirPath());
      } else {
         Context context = MainApplication.instance.activityContext;
         dirFile = context != null ? context.getFilesDir() : null;
      }

      if (!dirFile.exists()) {
         dirFile.mkdirs();
      }

      // 按文件大小缩放后, 再按 EXIF 方向旋转
      Bitmap sampledBitmap = decodeSampledBitmap(filePath);
      if (sampledBitmap == null){
         return null;
      }
      // Rotation is read from the file, because a decoded Bitmap carries no EXIF data.
      int rotation = readExifRotation(filePath);
      sampledBitmap = rotateBitmap(sampledBitmap, rotation);

      File file = new File(dirFile, System.currentTimeMillis() + ".jpg");
      FileOutputStream out = new FileOutputStream(file);
      // Quality 80 keeps the copy smaller than the source.
      sampledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
      out.close();
      return file.getCanonicalPath();
   }

   /**
    * Encodes content as a Code 128 barcode that ZXing fits to widthDesired by heightDesired,
    * copies the matrix cell by cell into an int pixel array, and builds an RGB_565 bitmap; a
    * WriterException is printed and null is returned.
    */
   public static Bitmap createCode128Bitmap(String content, int widthDesired, int heightDesired) {
      int widthOfBitmap = 0;

      Map<EncodeHintType, Object> hints = new HashMap<>();
      hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

      MultiFormatWriter writer = new MultiFormatWriter();

      Bitmap bitmap = null;

      try {
         BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.CODE_128, widthDesired, heightDesired, null);

         int[] pixelArray = new int[widthDesired * heightDesired];

         int Black = 0x00000000;
         int White = 0xFFFFFFFF;

         for (int y = 0; y < heightDesired; y++) {
            // Pixels are stored row by row, so (x, y) sits at y * widthDesired + x; for example,
            // (3, 2) in a 100-wide image is index 203.
            int offset = y * widthDesired;
            for (int x = 0; x < widthDesired; x++) {
               pixelArray[offset + x] = (bitMatrix.get(x, y) ? Black : White);
            }
         }

         // Offset 0 and stride widthDesired read the array as consecutive rows, each exactly one
         // image width long.
         bitmap = Bitmap.createBitmap(pixelArray, widthOfBitmap, widthDesired, widthDesired, heightDesired, Bitmap.Config.RGB_565);

      } catch (WriterException e) {
         e.printStackTrace();
      }

      return bitmap;

   }

   /**
    * Uses the same pixel copy as createCode128Bitmap, but for a QR matrix encoded with the UTF-8
    * character set hint; returns null on a WriterException.
    */
   public static Bitmap createQrCodeBitmap(String content, int widthDesired, int heightDesired) {
      int widthOfBitmap = 0;

      Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
      hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

      QRCodeWriter writer = new QRCodeWriter();

      Bitmap bitmap = null;

      try {
         BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, widthDesired, heightDesired, hints);

         int[] pixelArray = new int[widthDesired * heightDesired];

         int Black = 0x00000000;
         int White = 0xFFFFFFFF;

         for (int y = 0; y < heightDesired; y++) {
            int offset = y * widthDesired;
            for (int x = 0; x < widthDesired; x++) {
               pixelArray[offset + x] = (bitMatrix.get(x, y) ? Black : White);
            }
         }

         bitmap = Bitmap.createBitmap(pixelArray, widthOfBitmap, widthDesired, widthDesired, heightDesired, Bitmap.Config.RGB_565);

      } catch (WriterException e) {
         e.printStackTrace();
      }

      return bitmap;

   }

   /**
    * Returns the Base64 text of a quality-100 JPEG, or null for a null bitmap or a failed write;
    * Base64.DEFAULT breaks the text into lines.
    */
   public static String bitmapToBase64(Bitmap bitmap) {
      String result = null;
      ByteArrayOutputStream baos = null;
      try {
         if (bitmap != null) {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            baos.flush();
            baos.close();

            byte[] bitmapBytes = baos.toByteArray();
            result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
         }
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try {
            if (baos != null) {
               baos.flush();
               baos.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
      return result;
   }

   /**
    * Decodes at full resolution, then scales by file size: files up to 600000 bytes stay as they
    * are, files up to 2000000 are halved, and larger ones scale by 0.3. A 1500000-byte 4000x3000
    * photo comes back 2000x1500. Exceptions are swallowed, so an undecodable file returns null.
    */
   public static Bitmap decodeSampledBitmap(String filePath) {
      Bitmap tmp = null;
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(filePath, options);
      options.inSampleSize = 1;
      options.inJustDecodeBounds = false;

      try {
         tmp = BitmapFactory.decodeFile(filePath, options);

         File file = new File(filePath);
         long size = file.length();
         if (size > 600000) {
            if (size > 600000 && size <= 2000000) {
               tmp = scaleBitmap(tmp, 0.5f);
            } else if (size > 2000000) {
               tmp = scaleBitmap(tmp, 0.3f);
            }
         }
      } catch (Exception e) {
         // 解码或缩放失败时忽略错误
      }
      return tmp;
   }

   /**
    * Maps the EXIF orientation tag to degrees for rotateBitmap; mirrored or other orientations,
    * and a file that cannot be read, give 0.
    */
   public static int readExifRotation(String filePath) {
      int rotation = 0;
      try {
         ExifInterface exif = new ExifInterface(filePath);//创建ExifInterface对象

// 获取图片的旋转信息
         int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
               ExifInterface.ORIENTATION_NORMAL);
         switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
               rotation = 90;
               break;
            case ExifInterface.ORIENTATION_ROTATE_180:
               rotation = 180;
               break;
            case ExifInterface.ORIENTATION_ROTATE_270:
               rotation = 270;
               break;
            default:
               rotation = 0;
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
      return rotation;
   }


   /**
    * Uses the chooser result first, resolved through FileUtil.getPath. If that path is empty or
    * names no existing file, it falls back to the camera output in shootIntent. Files over 600000
    * bytes are re-encoded as in compressAndSave and the new path is returned; smaller files come
    * back unchanged. The finally block logs the chosen source path on every exit.
    */
   public static String retrieveImagePath(Context activity, Intent shootIntent, Intent chooseIntent) throws IOException {
      String ret = null;
      try {
         // 选择图片返回的路径
         if (chooseIntent != null) {
            Uri data = chooseIntent.getData();
            if (data != null) {
               ret = FileUtil.getPath(activity, data);
            }
         }
         // 没有可用的选择结果时, 使用拍照时指定的保存路径
         if ((TextUtils.isEmpty(ret) ? true : !new File(ret).exists()) && shootIntent != null) {
            Uri contentUri = shootIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (contentUri != null) {
               String schema = contentUri.getScheme();
               // A file: URI gives the path directly; for a content: output URI (API 24 and up) the
               // camera wrote to the file that createCaptureIntent recorded.
               if (schema != null && schema.startsWith(ContentResolver.SCHEME_FILE)) {
                  ret = contentUri.getPath();
               } else {
                  ret = lastCapturePath;
               }
            }
         }
         // This threshold matches decodeSampledBitmap's lower bound, so every file re-encoded here
         // is also scaled by 0.5 or 0.3.
         if (new File(ret).length() > 600000){
            File dirFile;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
               dirFile = new File(getPicturesDirPath());
            } else {
               Context context = MainApplication.instance.activityContext;
               dirFile = context != null ? context.getFilesDir() : null;
            }
         
            if (!dirFile.exists()) {
               dirFile.mkdirs();
            }
         
            // 大图先缩放并按 EXIF 方向旋转, 再另存为新文件
            Bitmap sampledBitmap = rotateBitmap(decodeSampledBitmap(ret), readExifRotation(ret));
            File file = new File(dirFile, System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            sampledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return file.getCanonicalPath();
         }

         return ret;
      } finally {
         Log.d("ImageUtil", "retrievePath(" + shootIntent + "," + chooseIntent + ") ret: " + ret);
      }
   }

   /**
    * 旋转图片
    *
    * @param orientationDegree 旋转角度
    */
   public static Bitmap rotateBitmap(Bitmap bitmap, int orientationDegree) {

      // A null bitmap, as from a failed decode, passes through as null.
      if (bitmap == null) {
         return null;
      }

      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      Matrix matrix = new Matrix();
      matrix.postRotate(orientationDegree);
      // createBitmap sizes the output to the rotated bounds, so a 2000x1500 bitmap rotated 90
      // comes back 1500x2000; true turns on filtering.
      return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
   }

   /**
    * 缩放图片
    *
    * @param scale 缩放倍数
    */
   public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
      // Both axes take the same factor: 4000x3000 at 0.3 gives 1200x900. bitmap must not be null.
      int srcWidth = bitmap.getWidth();
      int srcHeight = bitmap.getHeight();
      Matrix matrix = new Matrix();
      matrix.postScale(scale, scale);
      return Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
   }

   /**
    * Writes a quality-100 JPEG named fileName.jpg to public DCIM, replacing any file of that name.
    * Write errors are only printed, so the path is returned even if nothing was written.
    */
   public static String saveToGallery(Bitmap bmp, String fileName) {
      String filePath = "";
      //生成路径
      dcimDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath());
      if (!dcimDir.exists()) {
         dcimDir.mkdir();
      }
      File file = new File(dcimDir, fileName + ".jpg");//将要保存图片的路径
      try {
         FileOutputStream bos = new FileOutputStream(file);
         bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
         bos.flush();
         bos.close();
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      }

      filePath = file.getAbsolutePath();
      return filePath;
   }

   /**
    * The path where the camera should write the next photo. createCaptureIntent sets it and
    * retrieveImagePath reads it for content: output URIs, so they must run in that order.
    */
   public static String lastCapturePath = "";

   /**
    * Below API 24 the output is a file: URI in public Pictures with a millisecond name. From API
    * 24 on, file: URIs cannot be handed to other apps, so it is a MediaStore content URI for a
    * timestamped file in the app's external Pictures directory.
    */
   public static Intent createCaptureIntent() {
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { //7.0（版本号为24）以下使用文件 Uri 作为保存地址
         String pictureFullName = getPicturesDirPath() + "/" + System.currentTimeMillis() + ".jpg";//take photo save to sd card
         ImageUtil.lastCapturePath = pictureFullName;
         File image = new File(pictureFullName);
         Uri imageUri = Uri.fromFile(image);
         intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);//change the output of camera to imageUri
      } else {
         // 按时间成生图片名称
         SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
         String time_pic = dateFormat.format(new Date());
         // 准备intent保存参数
         ContentValues values = new ContentValues(1);
         File outImage = new File(MainApplication.instance.activityContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
               time_pic + ".jpg");
         lastCapturePath = outImage.getAbsolutePath();
         // The DATA column ties the inserted row, and so the returned content URI, to that file.
         values.put(MediaStore.Images.Media.DATA, outImage.getAbsolutePath());
         Uri uri = MainApplication.instance.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
         intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
      }
      return intent;
   }

}
