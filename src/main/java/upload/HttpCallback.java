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
        String tag;
        JsonObject jsonObject = JsonUtil.parseObject(data);
        wrapper.downloadPath = jsonObject.getString("downloadpath");
        wrapper.version = jsonObject.getDouble("version");
        Log.e("Update_log", "新版本号--" + wrapper.version);
        Log.e("Update_log", "新版本描述--\n"+(String) null);
        Double d = wrapper.version;
        HttpClientWrapper self = wrapper;
        double newVersion = d;
        double currentVersion = 0.0d;
        try {
            currentVersion = Double.parseDouble(self.context.getPackageManager().getPackageInfo(self.context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
            tag = HttpClientWrapper.LOG;
            Log.e(tag, "获取当前版本号出错");
        }

        if(newVersion > currentVersion){
            tag = HttpClientWrapper.LOG;
            Log.e(tag, "提示更新！");
            HttpClientWrapper target = wrapper;
            StringBuilder sb = new StringBuilder();
            sb.append("发现新的app版本");
            sb.append('【');
            sb.append(wrapper.version);
            sb.append("】，请及时更新");
            String tempMessage = sb.toString();
            AlertDialog.Builder builder = new AlertDialog.Builder(target.context, R.style.AlertDialog);
            builder.setTitle("检测到新版本！")
                    .setMessage(tempMessage)
                    .setNegativeButton("暂不更新",new DismissClickListener())
                    .setPositiveButton("立即更新",new UpdateDownloadClickListener(target));
            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
        else {
            Log.e("Update_log", "已是最新版本！");
            if(wrapper.showToast){
                Toast.makeText(MainApplication.instance.getApplicationContext(),"当前已是最新版本", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFailure(String str_message) {
        String str_log;
        str_log = HttpClientWrapper.LOG;
        Log.e(str_log, "异步消息处理反馈--"+str_message);
        Toast.makeText(MainApplication.instance.getApplicationContext(),"当前已是最新版本",Toast.LENGTH_LONG).show();
    }

    public HttpCallback(HttpClientWrapper wrapper) {
        this.wrapper = wrapper;
    }
}
