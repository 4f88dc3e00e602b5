/*
 * Confirm button of the update dialog. It closes the dialog, then, if the permissions are held,
 * queues the update download titled with the app label and set to open on completion. Otherwise it
 * keeps the link in AppConfig.downloadPath and asks for the permissions with request code 3.
 */
package upload;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import config.AppConfig;
import pub.devrel.easypermissions.EasyPermissions;

import com.telvinex.kfwtapp.MainApplication;

public final class UpdateDownloadClickListener implements DialogInterface.OnClickListener {

    public final HttpClientWrapper wrapper;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        // Exceptions from either branch are caught and ignored, for example a failed cast when the
        // context is not an Activity.
        try {
            String[] permissions = {"android.permission.INTERNET", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
            if (EasyPermissions.hasPermissions(wrapper.context, permissions)) {
                DownloadManager.getInstance().enqueueDownload(wrapper.downloadPath, MainApplication.getAppLabel(wrapper.context), "正在为您下载更新...", true);
                Toast.makeText(MainApplication.instance.getApplicationContext(),"正在后台为您下载更新...", Toast.LENGTH_LONG).show();
            }
            else {
                AppConfig.downloadPath = wrapper.downloadPath;
                EasyPermissions.requestPermissions((Activity) wrapper.context, "应用正在请求必要的权限，请允许", 3, permissions);
            }

        }
        catch (Exception e) {
        }

    }

    public UpdateDownloadClickListener(HttpClientWrapper wrapper) {
        this.wrapper = wrapper;
    }
}
