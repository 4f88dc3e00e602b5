/*
 * Carries the state of one update check: the context used for dialogs and permission requests, and
 * the showToast flag. It also holds version and downloadPath, which HttpCallback.onSuccess fills
 * before UpdateDownloadClickListener reads them.
 */
package upload;

import android.content.Context;
import android.os.Environment;

import com.telvinex.kfwtapp.MainApplication;

public final class HttpClientWrapper {
    static final String LOG = "Update_log";

    static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getPath();
    static final String DOWNLOAD_FILE = Environment.DIRECTORY_DOWNLOADS;

    /**
     * Static fields are set when the class loads, so MainApplication.instance must already exist
     * by then.
     */
    public static final String PackageName = MainApplication.instance.getPackageName();

    public Context context;
    public Double version;
    public String downloadPath;

    public boolean showToast;

    public HttpClientWrapper(Context context, Boolean showToastMsg) {
        this.context = context;
        this.showToast  = showToastMsg;
    }
}
