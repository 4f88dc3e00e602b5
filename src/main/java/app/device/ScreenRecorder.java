/*
 * Records the screen to an MP4 under external storage by feeding a MediaProjection virtual display
 * into a MediaRecorder surface, with recorder state changes run on a dedicated HandlerThread.
 * requestCapture asks the user for capture permission and installs a callback that turns recorder
 * events into logs and UI-thread toasts. start then builds the recorder, output file and virtual
 * display from the granted projection and queues message 0 to begin. Messages 1, 3 and 4 stop,
 * pause and resume. release is the one teardown path, used after stop and after any failure, and
 * it resets isRunning so a new session can begin on the shared singleton.
 */
package app.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.telvinex.kfwtapp.MainApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ScreenRecorder {

    /**
     * These methods are called from the recording thread, so implementations must switch to the UI
     * thread before touching views; onPause gets an empty string on success and a message when
     * pausing is unsupported.
     */
    public interface RecordCallback {
        void onPause(String error);

        void onStarted();

        void onFinished(String filePath, String duration, String fileSize);

        void onResumed();
    }

    /**
     * Created together with handlerThread in start and set to null by release, so callers must
     * check it before sending messages.
     */
    public RecordHandler handler;
    public HandlerThread handlerThread;
    public MediaRecorder recorder;
    public MediaProjection projection;
    /**
     * Mirrors the screen into the recorder's input surface; finalize treats a non-null value as a
     * sign that release was skipped.
     */
    public VirtualDisplay display;
    public RecordCallback callback;

    public static ScreenRecorder instance;
    /**
     * Creates the shared recorder on the first call and returns that same object afterwards, so
     * every caller works on one set of fields.
     */
    public static ScreenRecorder getInstance(){
        if (instance == null) {
            instance = new ScreenRecorder();
        }
        return instance;
    }

    /**
     * Reset to false by release along with isRunning.
     */
    public AtomicBoolean isReleasing = new AtomicBoolean(false);
    public AtomicBoolean isRunning = new AtomicBoolean(false);

    /**
     * Runs on handlerThread's looper; message codes are 0 start, 1 stop, 3 pause and 4 resume, and
     * any other code is ignored.
     */
    public final class RecordHandler extends Handler {

        public RecordHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            try {

                if (msg.what == 0) {

                    // Runs on the recording thread, after start has prepared the recorder and
                    // attached the virtual display surface.
                    recorder.start();

                    // 回调
                    if (callback != null) {
                        callback.onStarted();
                    }

                } else if (msg.what == 1) {

                    // Stopping finalises the MP4 so that it can be read afterwards; release runs
                    // before the file is read, but it leaves outputFile and videoPath set, and the
                    // code below still uses them.
                    recorder.stop();
                    // Calling release from inside this handler works because quitSafely ends the
                    // looper only after the message being handled returns.
                    release();

                    // 回调
                    if (callback != null) {
                        // Metadata is read and the video is registered only when a callback is
                        // set. The duration comes from the finished file as a millisecond string,
                        // and the size comes from File.length in bytes before formatting.
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(outputFile.getAbsolutePath());
                        final String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        mediaMetadataRetriever.release();
                        final long fileSize = outputFile.length();
                        callback.onFinished(videoPath, duration, BadgeManager.formatSize(fileSize));

                        // Long.parseLong throws if the duration is null; the catch below then
                        // calls release a second time, which is harmless because every field it
                        // touches is already null.
                        MediaUtil.insertVideo(MainApplication.instance.activityContext, outputFile.getAbsolutePath(), Long.parseLong(duration));
                    }
                } else if (msg.what == 3) {

                    // Pause needs API 24; on older versions the recorder keeps running and the
                    // callback gets a non-empty message, which the default callback shows as a
                    // failure toast.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        recorder.pause();
                        // 回调
                        if (null != callback) {
                            callback.onPause("");
                        }
                    } else {
                        // 回调
                        if (null != callback) {
                            callback.onPause("安卓版本低于7.0不支持暂停功能");
                        }
                    }
                } else if (msg.what == 4) {

                    // On versions before API 24, resume does nothing and sends no callback,
                    // matching the pause branch that never paused.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        recorder.resume();
                        // 回调
                        if (null != callback) {
                            callback.onResumed();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure tears everything down, so a later start builds a new recorder.
                release();
            }
        }
    }

    @SuppressLint("NewApi")
    public final void release() {
        // The display is detached from the recorder's surface before either is released; then the
        // projection stops, the recorder is released and the thread quits. Each step is
        // null-guarded, so calling release twice, or before start, does nothing harmful.
        if (display != null) {
            display.setSurface(null);
            display.release();
            display = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (handlerThread != null) {
            // quitSafely lets messages that are already due finish, so a stop in progress is not
            // cut off.
            handlerThread.quitSafely();
            handlerThread = null;
        }
        handler = null;
        isReleasing.set(false);
        // Resetting isRunning lets requestCapture accept a new session.
        isRunning.set(false);
    }

    @Override
    public final void finalize() throws Throwable {
        if (display != null) {
            Log.e("ScreenRecorder", "release() not called!");
            release();
        }
    }

    /**
     * videoPath is dir + "/" + file name relative to external storage and is used for the callback
     * and toast; outputFile is the absolute file that the recorder writes and the stop branch
     * reads.
     */
    public String videoPath;
    public File outputFile;
    // 使用MediaProjection之前先请求用户授权：通过createScreenCaptureIntent()得到的intent会弹出对话框询问用户是否允许捕获屏幕。
    public final void requestCapture(final Context context) {
        // Screen capture needs API 21; older versions only get a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 如果正在进行则跳过
            if (isRunning.get()) {
                return;
            }

            // 授权
            MediaProjectionManager projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent captureIntent = projectionManager.createScreenCaptureIntent();
            ((Activity)context).startActivityForResult(captureIntent, 3);
            // The callback is installed right after the dialog is launched, before any recording
            // starts. Each method posts its toast through runOnUiThread because the handler calls
            // it on the recording thread.
            callback = new RecordCallback() {
                @Override
                public void onPause(final String error) {
                    // An empty error means the pause succeeded; any text is a failure reason and
                    // goes to the error toast.
                    if (error.length() > 0) {
                        Log.i("ScreenRecorder", "录屏暂停失败【"+error+"】");
                        ((Activity)context).runOnUiThread(new PauseErrorToast(error));
                    } else {
                        Log.i("ScreenRecorder", "录屏暂停");
                        ((Activity)context).runOnUiThread(new PausedToast());
                    }
                }
                @Override
                public void onStarted() {
                    Log.i("ScreenRecorder", "录屏开始");
                    ((Activity)context).runOnUiThread(new RecordingStartToast());
                }

                @Override
                public void onFinished(final String filePath, final String duration, final String fileSize) {
                    Log.i("ScreenRecorder", "录屏结束。文件位置："+filePath+"，时长："+duration+",文件大小："+fileSize);
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows videoPath, the path relative to external storage, which is the
                            // same value the handler passes as filePath.
                            Toast.makeText(MainApplication.instance.getApplicationContext(), "录屏成功，视频路径："+videoPath, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResumed() {
                    Log.i("ScreenRecorder", "录屏恢复");
                    ((Activity)context).runOnUiThread(new ResumedToast());
                }



            };

        } else {

            // 提示不支持
            Toast.makeText(MainApplication.instance.getApplicationContext(), "安卓版本低于5.0不支持录屏", Toast.LENGTH_SHORT).show();


        }
    }

    /**
     * A recorder is built only when none exists, so a call while one is live just replaces
     * projection and does nothing more. Any exception tears down whatever was built, including the
     * projection passed in.
     */
    public final void start(Context context, MediaProjection mediaProjection, String dir) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            try {
                projection = mediaProjection;

                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // getRealMetrics gives the full physical display size including system bars, so
                // the recording covers the whole screen.
                wm.getDefaultDisplay().getRealMetrics(metrics);

                // 仅在尚未创建时新建
                if (recorder == null) {

                    // 创建录屏
                    int audioSource = MediaRecorder.AudioSource.MIC;
                    recorder = new MediaRecorder();
                    // MediaRecorder needs sources first, then output format, then file, size and
                    // encoders, then prepare; calling these setters out of order throws
                    // IllegalStateException.
                    recorder.setAudioSource(audioSource);
                    recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    // The name follows the pattern yyyy-MM-dd-HH-mm-ss.mp4, so two starts within
                    // the same second produce the same file name.
                    String fileName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(System.currentTimeMillis())).replace(" ","") + ".mp4";

                    // dir is resolved under the external storage root, and mkdir creates only the
                    // last folder, so dir's parent folders must already exist.
                    File folder = new File(Environment.getExternalStorageDirectory(), dir);
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    outputFile = new File(folder, fileName);
                    videoPath = dir + "/" + fileName;
                    recorder.setOutputFile(outputFile.getAbsolutePath());

                    // 屏幕分辨率就等于录屏分辨率(这样可以保证录屏大小等于分辨率大小)
                    recorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);

                    // Audio from the microphone is encoded as AAC, and video as H.264 at the
                    // screen's own size.
                    recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                    if (audioSource == MediaRecorder.AudioSource.MIC) {
                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    }

                    // 码率按 宽×高×5 计算
                    recorder.setVideoEncodingBitRate(5 * metrics.widthPixels * metrics.heightPixels);
                    recorder.setVideoFrameRate(60); // after setVideoSource(), setOutFormat()
                    // prepare must run before the virtual display is created, because the
                    // recorder's input surface only exists after prepare.
                    recorder.prepare();

                    // 创建显示
                    display = projection.createVirtualDisplay("ScreenRecorder", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);

                    // Handler运行在独立的HandlerThread上
                    if (handlerThread == null) {
                        // isRunning is set only when the thread is newly created here; if a thread
                        // already exists, no start message is sent.
                        handlerThread = new HandlerThread("ScreenRecorder");
                        handlerThread.start();
                        handler = new RecordHandler(handlerThread.getLooper());
                        // Message 0 is queued only after the virtual display is attached, so
                        // recorder.start runs on a surface that is already being fed.
                        handler.sendEmptyMessage(0);

                        // 加载成功
                        isRunning.set(true);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                release();
            }
        } else {
            // On older versions nothing is built and isRunning stays false.
            Log.i("屏幕录屏", "安卓版本低于5.0不支持录屏");
        }
    }
}
