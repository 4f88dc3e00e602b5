/*
 * Handles the payment result map that WebAppBridge.alipay posts with what 1. A resultStatus of
 * 9000 hands confirmation to PayStatusPoller. Any other status makes the page callback report the
 * order as unpaid. The order code and callback name are read from the PayStatusPoller singleton,
 * so they must be set before the message arrives.
 */
package app.jsbridge;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.telvinex.kfwtapp.MainActivity;

import json.JsonUtil;

import pay.PayStatusPoller;

import java.util.ArrayList;
import java.util.Map;

public final class PayResultHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            Map<String, String> resMap = (Map<String, String>) msg.obj;
            String payresult = resMap.get("result");
            String resultStatus = resMap.get("resultStatus");
            String memo = resMap.get("memo");
            String orderCode = PayStatusPoller.getInstance().orderCode;
            // Only the exact string 9000 starts polling, with argument 0. A null or other status
            // takes the failure branch, which sends the same two-element array shape that
            // WebAppBridge.failure builds.
            if (TextUtils.equals(resultStatus, "9000")) {
                // 通过支付状态查询后确认状态
                PayStatusPoller.getInstance().pollPayStatus(0);
            } else {
                ArrayList<Object> jsonArr = new ArrayList<>();
                jsonArr.add("false");
                jsonArr.add("订单[" + orderCode + "]未支付成功，请联系客服确认");
                String exeJs = "javascript:window." + PayStatusPoller.getInstance().callbackName + "(" + "'" + JsonUtil.toJson(jsonArr) + "'" + ")";
                MainActivity.loadUrl(MainActivity.webView, exeJs);
            }
        }
    }
}
