/*
 * Starts a WeChat payment through the OpenSDK and tracks its result for web page JavaScript.
 * register must run first so that api exists. pay then stores the order and callback name, fills a
 * PayReq, signs it with MD5 and sends it. pollPayStatus asks the server whether the order was
 * paid, and WeChatPayHandler delivers the results to the page using the names stored on the single
 * shared instance.
 */
package pay;

import android.content.Context;
import android.os.Message;

import util.StringBuilderUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import app.device.HttpUtil;
import config.AppConfig;
import json.JsonUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class WeChatPay {

    public static WeChatPay instance = null;

    /**
     * Stays null until register runs, and pay calls sendReq on it.
     */
    public IWXAPI api;

    public String orderCode = "";

    public String callbackName = "";

    /**
     * Read by WeChatPayHandler for what-2 messages. Nothing in this class assigns it.
     */
    public String messageCallbackName = "";

    /**
     * Built with no arguments, so it is bound to the looper of the thread that first creates the
     * instance.
     */
    public final WeChatPayHandler handler = new WeChatPayHandler();

    public static WeChatPay getInstance() {
        if (instance == null) {
            instance = new WeChatPay();
        }
        return instance;
    }

    /**
     * Each request field is also put into map under its lowercase wire name, and the signature is
     * computed from map, so the two must hold the same values.
     */
    public final Boolean pay(String orderCode, String partnerId, String prepayId, String apiKey, String callbackName) {
        this.orderCode = orderCode;
        this.callbackName = callbackName;
        HashMap map = new HashMap();
        PayReq payReq = new PayReq();
        payReq.appId = "YOUR_WECHAT_APP_ID";
        map.put("appid", "YOUR_WECHAT_APP_ID");
        payReq.partnerId = partnerId;
        map.put("partnerid", partnerId);
        payReq.prepayId = prepayId;
        map.put("prepayid", prepayId);
        payReq.packageValue = "Sign=WXPay";
        map.put("package", "Sign=WXPay");
        // 32-character random nonce
        String nonce = "";
        // Math.random is below 1, so floor(random * 62) is an index from 0 to 61. For example, 0.5
        // gives index 31, which is the letter f.
        for (int i = 0; i < 32; i++) {
            double random = Math.random();
            double length = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".length();
            nonce = StringBuilderUtil.newBuilder(nonce).append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt((int) Math.floor(random * length))).toString();
        }
        payReq.nonceStr = nonce;
        map.put("noncestr", nonce);
        // The timestamp is in seconds: 1700000000123 ms becomes "1700000000". The same string goes
        // into map so that the signed value matches the sent one.
        payReq.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        map.put("timestamp", payReq.timeStamp);
        // Signature: non-empty key=value& pairs sorted case-insensitively, then "key=" + apiKey, MD5 as hex
        ArrayList pairList = new ArrayList();
        // Null or empty values and any key named sign are left out. Each pair ends with "&", so
        // joining the pairs needs no separator.
        for (Object key : map.keySet()) {
            if (map.get(key) != null && !map.get(key).equals("") && !key.toString().equalsIgnoreCase("sign")) {
                pairList.add(key.toString() + "=" + map.get(key) + "&");
            }
        }
        int size = pairList.size();
        String[] pairs = new String[size];
        pairList.toArray(pairs);
        // HashMap iteration order is arbitrary, so the pairs are sorted. The six keys come out as
        // appid, noncestr, package, partnerid, prepayid, timestamp.
        Arrays.sort(pairs, String.CASE_INSENSITIVE_ORDER);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            sb.append(pairs[i]);
        }
        // The trailing "&" of the last pair separates it from "key=", which gives a string like
        // "...timestamp=1700000000&key=<apiKey>".
        String sign = StringBuilderUtil.concat(sb.toString(), "key=", apiKey);
        try {
            // getBytes with no argument uses the platform default charset.
            byte[] bytes = sign.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            byte[] digest = messageDigest.digest();
            String hex = "";
            for (int i = 0; i < digest.length; i++) {
                // Masking with 255 turns a signed byte into 0 to 255, so -1 becomes "ff". A
                // one-digit result such as "a" for 10 is padded to "0a", which gives 32 lowercase
                // hex characters.
                String hexString = Integer.toHexString(digest[i] & 255);
                if (hexString.length() == 1) {
                    hex = hex + "0";
                }
                hex = hex + hexString;
            }
            sign = hex;
        } catch (NoSuchAlgorithmException e) {
        }
        payReq.sign = sign;
        // Returns the boolean from sendReq, boxed, and not the payment outcome.
        return Boolean.valueOf(this.api.sendReq(payReq));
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
            public final void onSuccess(String body) {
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
                if (nextAttempt <= 3) {
                    pollPayStatus(nextAttempt);
                }
            }
        };
        HttpUtil.get(url, callback);
    }

    public final void register(Context context) {
        // The API is created with a null app id and the id is supplied by registerApp just after,
        // so both calls must come before pay.
        this.api = WXAPIFactory.createWXAPI(context, null);
        this.api.registerApp("YOUR_WECHAT_APP_ID");
    }
}
