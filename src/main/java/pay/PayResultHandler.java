/*
 * Runs on the Handler's looper and takes a list message with what equal to 1 from PayStatusPoller.
 * It passes the list, as JSON, to the JavaScript function named by the poller's callbackName in
 * the app's web view.
 */
package pay;

import android.os.Handler;
import android.os.Message;

import util.StringBuilderUtil;
import com.telvinex.kfwtapp.MainActivity;
import json.JsonUtil;

import java.util.List;

public final class PayResultHandler extends Handler {
    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        // Messages with any other what value are ignored.
        if (message.what == 1) {
            List list = (List) message.obj;
            // Builds a URL of the form javascript:window.<callbackName>('<JSON of list>'), so the
            // page function receives the JSON text as one string argument.
            String js = StringBuilderUtil.newBuilder("javascript:window.").append(PayStatusPoller.getInstance().callbackName).append("('").append(JsonUtil.toJson(list)).append("')").toString();
            MainActivity.loadUrl(MainActivity.webView, js);
        }
    }
}
