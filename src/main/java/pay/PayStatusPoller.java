/*
 * Checks with the server whether one order has been paid and reports the result to web page
 * JavaScript. pollPayStatus sleeps, sends a GET, and on each answer that is not "true" calls
 * itself again with a higher attempt count. When the order is paid or the retries run out, it
 * posts a two-item list to the shared handler. orderCode and callbackName must be set before
 * polling, because both the URL and PayResultHandler read them from the single instance.
 */
package pay;

import android.os.Message;

import util.StringBuilderUtil;
import app.device.HttpUtil;
import config.AppConfig;
import json.JsonUtil;

import java.util.ArrayList;

public final class PayStatusPoller {

    /**
     * Created lazily by the first getInstance call and reused after that, so every caller shares
     * one orderCode, callbackName and handler.
     */
    public static PayStatusPoller instance = null;

    /**
     * Put into the verify URL and into the result list, so it must be set before pollPayStatus
     * runs.
     */
    public String orderCode = "";

    public String callbackName = "";

    /**
     * A Handler built with no arguments uses the looper of the thread that creates the poller, so
     * results are handled on that thread.
     */
    public final PayResultHandler handler = new PayResultHandler();

    public static PayStatusPoller getInstance() {
        if (instance == null) {
            instance = new PayStatusPoller();
        }
        return instance;
    }

    // Asks the server whether the order was paid, retrying up to three times before reporting failure.
    public final void pollPayStatus(int attempt) {
        // The retry limit is checked on the next attempt. Starting at 0 gives requests with
        // nextAttempt 1, 2, 3 and 4, and a failure is reported only after the fourth answer that
        // is not "true".
        final int nextAttempt = attempt + 1;
        try {
            // Blocks the calling thread for two seconds before each request, including the first.
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String url = AppConfig.SERVER + "/shop-pay/r/shopPay/verifyPayType/{code}".replace("{code}", this.orderCode);
        HttpUtil.Callback callback = new HttpUtil.Callback() {
            @Override // app.device.HttpUtil.Callback
            public final void onSuccess(String body) {
                // The order counts as paid only when the body parses to the JSON string "true".
                // The list then holds "true" and the order code.
                if ("true".equals(JsonUtil.parse(body).asString())) {
                    ArrayList arrayList = new ArrayList();
                    arrayList.add("true");
                    arrayList.add(orderCode);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = arrayList;
                    handler.sendMessage(message);
                    return;
                }
                if (nextAttempt <= 3) {
                    pollPayStatus(nextAttempt);
                    return;
                }
                // After the last attempt the list holds "false" and a message naming the order, in
                // place of the code.
                ArrayList arrayList = new ArrayList();
                arrayList.add("false");
                arrayList.add(StringBuilderUtil.newBuilder("订单[").append(orderCode).append("]未支付成功，请联系客服确认").toString());
                Message message = new Message();
                message.what = 1;
                message.obj = arrayList;
                handler.sendMessage(message);
            }

            @Override // app.device.HttpUtil.Callback
            public final void onFailure(String message) {
                // A transport failure only retries. Once attempts are used up, nothing is sent to
                // the handler, so the page callback is not called.
                if (nextAttempt <= 3) {
                    pollPayStatus(nextAttempt);
                }
            }
        };
        HttpUtil.get(url, callback);
    }
}
