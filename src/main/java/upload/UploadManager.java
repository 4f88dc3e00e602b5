/*
 * Starts multipart file uploads: a caller sets listener, then calls uploadFilePath or uploadFile,
 * which checks the file and hands it to an UploadTask on a new thread. A missing file is reported
 * through the listener at once. The start, progress and result callbacks come later from the
 * upload thread.
 */
package upload;

import android.util.Log;

import java.io.File;
import java.util.Map;
import java.util.UUID;

public final class UploadManager {
    public UploadListener listener;
    public static UploadManager instance;
    /**
     * Generated once per class load and shared by every upload, both in the Content-Type header
     * and as each part's delimiter.
     */
    public static final String boundary = UUID.randomUUID().toString();

    public static UploadManager getInstance() {
        // Creates the shared instance on the first call; later calls return that same object.
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    public final void uploadFilePath(String filePath, String url, Map params) {
        if (filePath == null) {
            notifyCallback(UploadListener.FAILURE_FILENOTFIND, "文件不存在");
            return;
        }

        try {
            File file = new File(filePath);
            uploadFile(file, url, params);
        } catch (Exception e) {
            notifyCallback(UploadListener.FAILURE_FILENOTFIND, "文件不存在");
            e.printStackTrace();
        }
    }


    public final void uploadFile(File file, String url, Map params) {
        if (!file.exists()) {
            notifyCallback(UploadListener.FAILURE_FILENOTFIND, "文件不存在");
            return;
        }

        Log.i("UploadManager", "请求的URL=" + url);
        Log.i("UploadManager", "请求的fileName=" + file.getName());
        Log.i("UploadManager", "请求的fileKey=" + "file");
        new Thread(new UploadTask(this, file, url, params)).start();
    }

    public final void notifyCallback(int code, String message) {
        // listener must be set before any upload starts, since it is called without a null check.
        listener.onResult(code, message);
    }

    public interface UploadListener {
        int FAILURE = 3;
        int FAILURE_FILENOTFIND = 2;
        int PSD_ERROR = 4;
        int SUCCESS = 1;

        void onStart();

        void onProgress(int current, int percent);

        void onResult(int code, String message);
    }
}
