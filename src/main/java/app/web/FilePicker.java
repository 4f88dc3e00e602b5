/*
 * Lets web pages open the system file picker. Each chooser hook stores the page's callback in a
 * static field, then starts an ACTION_GET_CONTENT activity through the application's current
 * activity. Request code 5 pairs with the multi-URI callback and 4 with the single-URI one. A
 * stored callback stays set until a value is delivered to it elsewhere; onShowFileChooser cancels
 * a leftover one before storing the new one. Separately, one second after a page finishes loading
 * while the pager shows its first item, an UpdateCheckTask is posted.
 */
package app.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telvinex.kfwtapp.MainActivity;
import com.telvinex.kfwtapp.MainApplication;

import java.io.File;
import java.util.ArrayList;

public final class FilePicker extends WebChromeClient {
    /**
     * Static so an activity result can reach the pending callback without this instance. Only one
     * callback of each kind is held at a time.
     */
    public static ValueCallback<Uri> singleUploadCallback;
    public static ValueCallback<Uri[]> multiUploadCallback;

    /**
     * The path is only tested for existence and is not put into the intent. Extensions become MIME
     * types; for example, {"JPG", "pdf"} gives image/jpeg and application/pdf. Unknown extensions
     * are dropped without notice.
     */
    public static void launchFileChooser(String path, int requestCode, String[] extensions, boolean allowMultiple) {
        // No picker is shown when the given directory is missing
        if (!new File(path).exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        ArrayList<String> mimeTypes = new ArrayList<>();
        if (extensions != null && extensions.length > 0) {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            for (int i = 0; i < extensions.length; i++) {
                String extension = extensions[i];
                // Lower-cased before lookup, so "PNG" is found as well as "png".
                if (mimeTypeMap.hasExtension(extension.toLowerCase())) {
                    mimeTypes.add(mimeTypeMap.getMimeTypeFromExtension(extension.toLowerCase()));
                }
            }
        }
        intent.setType("*/*");
        if (mimeTypes.size() > 0) {
            String[] mimeTypeArray = new String[mimeTypes.size()];
            for (int i = 0; i < mimeTypes.size(); i++) {
                mimeTypeArray[i] = mimeTypes.get(i);
            }
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypeArray);
        }
        if (allowMultiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            ((Activity) MainApplication.instance.activityContext).startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // A failed launch is only logged, and the stored callback is not answered here.
            e.printStackTrace();
        }
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // A pending callback is cancelled before it is replaced
        ValueCallback<Uri[]> previousCallback = multiUploadCallback;
        if (previousCallback != null) {
            // A null value tells the WebView that the earlier chooser ended without a file.
            previousCallback.onReceiveValue(null);
            multiUploadCallback = null;
        }
        multiUploadCallback = valueCallback;
        // The chooser params are ignored: selection is always single and unfiltered, with request
        // code 5.
        launchFileChooser(Environment.getExternalStorageDirectory().getPath(), 5, null, false);
        return true;
    }

    // called by older WebViews; the public WebChromeClient does not declare it
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        // Each legacy overload keeps only the callback and uses request code 4. The accept type
        // and capture hints are not used.
        singleUploadCallback = valueCallback;
        launchFileChooser(Environment.getExternalStorageDirectory().getPath(), 4, null, false);
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        singleUploadCallback = valueCallback;
        launchFileChooser(Environment.getExternalStorageDirectory().getPath(), 4, null, false);
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        singleUploadCallback = valueCallback;
        launchFileChooser(Environment.getExternalStorageDirectory().getPath(), 4, null, false);
    }

    @Override // android.webkit.WebChromeClient
    public final void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        // All three conditions must hold: loading has reached 100, the pager is on item 0, and the
        // WebView has a non-empty URL.
        if (newProgress >= 100 && MainActivity.viewPager.getCurrentItem() == 0 && webView.getUrl() != null && webView.getUrl().length() > 0) {
            // The Handler binds to the calling thread's looper. The task runs there after 1000 ms.
            new Handler().postDelayed(new UpdateCheckTask(), 1000L);
        }
    }
}
