package com.telvinex.kfwtapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.telvinex.kfwtapp.MainActivity;
import com.telvinex.kfwtapp.R;

import model.PayResult;
import json.JsonUtil;
import pay.WeChatPay;

import java.util.ArrayList;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public IWXAPI api;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.wxapppay_result);
        this.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        this.api.handleIntent(getIntent(), this);
    }

    /**
     * When the activity is reused, setIntent keeps getIntent in step with the newest intent before
     * it is passed to WeChat again.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    @Override
    public final void onReq(BaseReq baseReq) {
    }

    /**
     * Handles only pay responses. The result is reported back to the page in MainActivity's
     * WebView.
     */
    @Override
    public final void onResp(BaseResp baseResp) {
        StringBuilder logMessage = new StringBuilder("onPayFinish, errCode = ");
        logMessage.append(baseResp.errCode);
        Log.d(".WXPayEntryActivity", logMessage.toString());
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Bundle bundle = new Bundle();
            PayResult payResult = new PayResult();
            // ERR_OK becomes "1". Every other code, including a user cancel, becomes "0".
            String payState = baseResp.errCode == BaseResp.ErrCode.ERR_OK ? "1" : "0";
            bundle.putSerializable("wxpayr", payResult);
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(bundle);
            startActivity(intent);
            // On a client-side success the status is handed to pollPayStatus instead of being
            // reported to the page here.
            if ("1".equals(payState)) {
                WeChatPay.getInstance().pollPayStatus(0);
                return;
            }
            // On failure, window.<callbackName> is called with a JSON array. For order A1 the
            // array is ["false","订单[A1]未支付成功，请联系客服确认"], passed inside single quotes.
            ArrayList arrayList = new ArrayList();
            arrayList.add("false");
            arrayList.add(new StringBuilder("订单[").append(WeChatPay.getInstance().orderCode).append("]未支付成功，请联系客服确认").toString());
            String json = JsonUtil.toJson(arrayList);
            MainActivity.loadUrl(MainActivity.webView, "javascript:window." + WeChatPay.getInstance().callbackName + "('" + json + "')");
        }
    }
}
