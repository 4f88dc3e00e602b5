package upload;

import android.util.Log;

import java.io.File;
import java.util.Map;
import java.util.UUID;

/**
 * Starts uploads on new threads; every outcome is sent to the one listener through notifyCallback.
 */
public final class UploadManager {
    public UploadListener listener;
    public static UploadManager instance;
    /**
     * Created once per process, so every request in that process uses this boundary.
     */
    public static final String boundary = UUID.randomUUID().toString();

    /**
     * Lazy creation is not synchronized, so calls racing from several threads could each create an
     * instance.
     */
    public static UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    public final void uploadFilePath(String str, String str2, Map map) {
        if (str == null) {
            notifyCallback(UploadListener.FAILURE_FILENOTFIND, "文件不存在");
            return;
        }

        // Errors thrown while setting up the upload are reported as file-not-found.
        try {
            File file = new File(str);
            uploadFile(file, str2, map);
        } catch (Exception e) {
            notifyCallback(UploadListener.FAILURE_FILENOTFIND, "文件不存在");
            e.printStackTrace();
        }
    }


    public final void uploadFile(File file, String str, Map map) {
        if (!file.exists()) {
            notifyCallback(UploadListener.FAILURE_FILENOTFIND, "文件不存在");
            return;
        }

        Log.i("UploadManager", "请求的URL=" + str);
        Log.i("UploadManager", "请求的fileName=" + file.getName());
        Log.i("UploadManager", "请求的fileKey=" + "file");
        // Each upload gets its own thread and does not wait for earlier ones.
        new Thread(new UploadTask(this, file, str, map)).start();
    }

    public final void notifyCallback(int i, String str) {
        // Throws NullPointerException if no listener has been set.
        listener.onResult(i, str);
    }

    public interface UploadListener {
        int FAILURE = 3;
        int FAILURE_FILENOTFIND = 2;
        int PSD_ERROR = 4;
        int SUCCESS = 1;

        void onStart();

        void onProgress(int i, int i2);

        void onResult(int i, String str);
    }
}
