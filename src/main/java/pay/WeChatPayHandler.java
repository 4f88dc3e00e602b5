/*
 * Takes payment messages on its looper and calls web page JavaScript with them, using callback
 * names stored on the WeChatPay instance. what 1 carries a result list that is sent as JSON to
 * callbackName. what 2 carries a String that is sent to messageCallbackName. Any other value is
 * ignored.
 */
package pay;

import android.os.Handler;
import android.os.Message;

import util.StringBuilderUtil;
import com.telvinex.kfwtapp.MainActivity;
import json.JsonUtil;

import java.util.List;

public final class WeChatPayHandler extends Handler {
    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        int what = message.what;
        if (what == 1) {
            // The list is the one built by WeChatPay.pollPayStatus: "true" or "false", then the
            // order code or a message.
            List list = (List) message.obj;
            String js = StringBuilderUtil.newBuilder("javascript:window.").append(WeChatPay.getInstance().callbackName).append("('").append(JsonUtil.toJson(list)).append("')").toString();
            MainActivity.loadUrl(MainActivity.webView, js);
            return;
        }
        if (what != 2) {
            return;
        }
        // Unlike the list, this String is placed between the quotes as it is, without going
        // through JsonUtil.
        String code = (String) message.obj;
        String codeJs = StringBuilderUtil.newBuilder("javascript:window.").append(WeChatPay.getInstance().messageCallbackName).append("('").append(code).append("')").toString();
        MainActivity.loadUrl(MainActivity.webView, codeJs);
    }
}
