/*
 * Handles the update-check response. It parses downloadpath and version into the shared
 * HttpClientWrapper and compares that version with the installed versionName read as a number. If
 * the server version is newer, it shows a dialog whose confirm button starts the download through
 * UpdateDownloadClickListener, using the same wrapper; otherwise it can report that the app is
 * current.
 */
package upload;

import android.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import app.device.HttpUtil;

import com.telvinex.kfwtapp.MainApplication;
import com.telvinex.kfwtapp.R;

import json.JsonObject;
import json.JsonUtil;

public final class HttpCallback implements HttpUtil.Callback {

    public final HttpClientWrapper wrapper;

    @Override
    public void onSuccess(String data) {
        JsonObject jsonObject = JsonUtil.parseObject(data);
        wrapper.downloadPath = jsonObject.getString("downloadpath");
        wrapper.version = jsonObject.getDouble("version");
        Log.e("Update_log", "新版本号--" + wrapper.version);
        Log.e("Update_log", "新版本描述--\n"+null);
        double newVersion = wrapper.version;
        double currentVersion = 0.0d;
        try {
            // versionName must parse as a double. For a versionName like 1.2.3 the parse throws
            // and currentVersion stays 0.0, so any positive server version then shows the dialog.
            currentVersion = Double.parseDouble(wrapper.context.getPackageManager().getPackageInfo(wrapper.context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(HttpClientWrapper.LOG, "获取当前版本号出错");
        }

        // Versions compare as doubles, so a server version of 1.1 against an installed 1.10 (read
        // as 1.1) counts as no update.
        if(newVersion > currentVersion){
            Log.e(HttpClientWrapper.LOG, "提示更新！");
            StringBuilder sb = new StringBuilder();
            sb.append("发现新的app版本");
            sb.append('【');
            sb.append(wrapper.version);
            sb.append("】，请及时更新");
            AlertDialog.Builder builder = new AlertDialog.Builder(wrapper.context, R.style.AlertDialog);
            builder.setTitle("检测到新版本！")
                    .setMessage(sb.toString())
                    .setNegativeButton("暂不更新",new DismissClickListener())
                    .setPositiveButton("立即更新",new UpdateDownloadClickListener(wrapper));
            AlertDialog alertDialog = builder.create();
            // Back presses and outside taps cannot close the dialog, so the user must choose one
            // of the two buttons.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
        else {
            Log.e("Update_log", "已是最新版本！");
            // The up-to-date toast appears only when showToast is true; with false, an up-to-date
            // check shows nothing.
            if(wrapper.showToast){
                Toast.makeText(MainApplication.instance.getApplicationContext(),"当前已是最新版本", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFailure(String message) {
        Log.e(HttpClientWrapper.LOG, "异步消息处理反馈--"+message);
        Toast.makeText(MainApplication.instance.getApplicationContext(),"当前已是最新版本",Toast.LENGTH_LONG).show();
    }

    public HttpCallback(HttpClientWrapper wrapper) {
        this.wrapper = wrapper;
    }
}
