/*
 * Queues file downloads through the system download service and, when a download this app queued
 * finishes, may open it with an installer intent. getInstance creates the single wrapper, and its
 * constructor registers completionReceiver on the application. enqueueDownload records a
 * DownloadInfo under the returned download id in pendingRequests, and the receiver looks that id
 * up to decide whether to call openDownloadedFile. MainApplication.instance and its
 * activityContext must be set before the first getInstance call.
 */
package upload;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.telvinex.kfwtapp.MainApplication;

import download.DownloadInfo;

import java.util.HashMap;

@SuppressLint("NewApi")
public final class DownloadManager{
    public static DownloadManager instance;
    public android.app.DownloadManager downloadManager;
    public HashMap<Long, DownloadInfo> pendingRequests;

    public static DownloadManager getInstance() {
        if (DownloadManager.instance == null) {
            DownloadManager.instance = new DownloadManager();
        }
        return DownloadManager.instance;
    }

    public DownloadManager() {
        downloadManager = (android.app.DownloadManager) MainApplication.instance.activityContext.getSystemService(Context.DOWNLOAD_SERVICE);
        pendingRequests = new HashMap<>();
        // registered once, for the whole app, so no activity is held and each completion arrives once
        IntentFilter intentFilter = new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        MainApplication.instance.registerReceiver(completionReceiver, intentFilter);
    }

    public final long enqueueDownload(String downloadLink, String title, String description, Boolean openAfterDownload) {
        android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(downloadLink));
        // The MIME type comes from the link's extension and is null when the extension is unknown
        // or absent.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadLink));
        request.setMimeType(type);
        // Any dot counts here, including dots in the host, so a link with a dotted host that ends
        // in /files/update is still saved as update. Only a link with no dot at all falls back to
        // the title as the file name. A link ending in /app/v2.apk saves as v2.apk.
        if (downloadLink.lastIndexOf(".") < 0) {
            downloadLink = title;
        }
        else {
            downloadLink = downloadLink.substring(downloadLink.lastIndexOf("/") + 1);
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadLink);
        request.setAllowedNetworkTypes(android.app.DownloadManager.Request.NETWORK_WIFI | android.app.DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(true);

        request.setTitle(title);
        request.setDescription(description);
        // The notification stays visible after completion, so the user can still reach the file if
        // it is not opened automatically.
        request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 播放系统通知提示音
        try {
            // Plays the default notification sound once and releases the player when it ends. Any
            // failure here is swallowed, so the download is still queued.
            Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(MainApplication.instance.activityContext, notificationUri);
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
        }
        // The download service carries this id back in EXTRA_DOWNLOAD_ID, and it is the key used
        // to find the entry later.
        long enqueue = downloadManager.enqueue(request);
        DownloadInfo entry = new DownloadInfo();
        entry.openAfterDownload = openAfterDownload;
        pendingRequests.put(enqueue, entry);
        return enqueue;
    }

    public BroadcastReceiver completionReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
                // A missing extra yields -1.
                Long downloadId = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                DownloadInfo entry = DownloadManager.getInstance().pendingRequests.containsKey(downloadId) ? DownloadManager.getInstance().pendingRequests.get(downloadId) : null;
                // a download this app did not queue (or queued before a restart) has no entry
                if (entry != null && entry.openAfterDownload) {
                    DownloadManager.this.openDownloadedFile(context, downloadId);
                }
            }
            else if(action.equals(android.app.DownloadManager.ACTION_NOTIFICATION_CLICKED)){
                // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an
                // activity.
                Intent downloadManagerIntent = new Intent(android.app.DownloadManager.ACTION_VIEW_DOWNLOADS);
                downloadManagerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(downloadManagerIntent);
            }
        }
    };

    /**
     * Opens the finished download by its content URI and always types it as an Android package. It
     * does nothing when the service returns no URI for the id, as happens when a download did not
     * succeed.
     */
    private void openDownloadedFile(Context context, Long downloadId) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        Uri downloadFileUri = downloadManager.getUriForDownloadedFile(downloadId);

        if (downloadFileUri != null) {
            Log.d("DownloadManager", downloadFileUri.toString());
            install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
            // API >= 24 需要 FileProvider 权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Lets the installer read the content URI handed over by the download service.
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // When no app can handle the intent, a long toast tells the user to install from the
            // download notification instead.
            if (install.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(install);
            }
            else {
                Toast.makeText(MainApplication.instance.getApplicationContext(), "下载完成，请点击下拉列表的通知手动安装", Toast.LENGTH_LONG).show();
            }
        }
    }

}
