package pay;

import android.os.Message;

import util.StringBuilderUtil;
import app.device.HttpUtil;
import config.AppConfig;
import json.JsonUtil;

import java.util.ArrayList;

public final class PayStatusPoller {

    public static PayStatusPoller instance = null;

    public String orderCode = "";

    public String callbackName = "";

    public final PayResultHandler handler = new PayResultHandler();

    public static PayStatusPoller getInstance() {
        if (instance == null) {
            instance = new PayStatusPoller();
        }
        return instance;
    }

    // Asks the server whether the order was paid, retrying up to three times before reporting failure.
    public final void pollPayStatus(int attempt) {
        final int nextAttempt = attempt + 1;
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String url = AppConfig.SERVER + "/shop-pay/r/shopPay/verifyPayType/{code}".replace("{code}", this.orderCode);
        HttpUtil.Callback callback = new HttpUtil.Callback() {
            @Override // app.device.HttpUtil.Callback
            public final void onSuccess(String str) {
                PayStatusPoller payStatusPoller = PayStatusPoller.this;
                if ("true".equals(JsonUtil.parse(str).asString())) {
                    ArrayList arrayList = new ArrayList();
                    arrayList.add("true");
                    arrayList.add(payStatusPoller.orderCode);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = arrayList;
                    payStatusPoller.handler.sendMessage(message);
                    return;
                }
                int retry = nextAttempt;
                if (retry <= 3) {
                    payStatusPoller.pollPayStatus(retry);
                    return;
                }
                ArrayList arrayList2 = new ArrayList();
                arrayList2.add("false");
                arrayList2.add(StringBuilderUtil.newBuilder("订单[").append(payStatusPoller.orderCode).append("]未支付成功，请联系客服确认").toString());
                Message message2 = new Message();
                message2.what = 1;
                message2.obj = arrayList2;
                payStatusPoller.handler.sendMessage(message2);
            }

            @Override // app.device.HttpUtil.Callback
            public final void onFailure(String str) {
                int retry = nextAttempt;
                if (retry <= 3) {
                    PayStatusPoller.this.pollPayStatus(retry);
                }
            }
        };
        HttpUtil.get(url, callback);
    }
}
