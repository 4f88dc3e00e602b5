package com.telvinex.kfwtapp.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.telvinex.kfwtapp.MainActivity;
import com.telvinex.kfwtapp.MainApplication;
import com.telvinex.kfwtapp.R;

import pay.WeChatPay;

/**
 * Receives WeChat callbacks. Of the responses, only a successful login authorization is acted on.
 */
public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {
    public IWXAPI api;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.wxapppay_result);
        // handleIntent dispatches the incoming WeChat intent to the onReq or onResp methods of
        // this class.
        this.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        this.api.handleIntent(getIntent(), this);
    }

    @Override
    public final void onGetMessageFromWXReq(WXMediaMessage message) {
        if (message != null) {
            // This brings the app's launcher activity forward.
            Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(launchIntentForPackage);
        }
    }

    @Override
    public final void onReq(BaseReq baseReq) {
        if (baseReq != null) {
            Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(launchIntentForPackage);
        }
    }

    @Override
    public final void onResp(BaseResp baseResp) {
        // Only SENDAUTH responses with ERR_OK are handled. Errors, cancellations and other
        // response types are dropped silently.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            int errCode = baseResp.errCode;
            if (errCode == BaseResp.ErrCode.ERR_OK) {
                String code = ((SendAuth.Resp) baseResp).code;
                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and pops anything
                // above it, instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // Message code 2 carries the auth code in obj, and WeChatPay's handler must use
                // the same code.
                Message message = new Message();
                message.what = 2;
                message.obj = code;
                WeChatPay.getInstance().handler.sendMessage(message);
            }
        }
    }

    @Override
    public final void onShowMessageFromWXReq(WXMediaMessage message) {
        if (message != null) {
            WXMediaMessage.IMediaObject mediaObject = message.mediaObject;
            if (mediaObject != null && (mediaObject instanceof WXAppExtendObject)) {
                // This relies on MainApplication.instance, which is set only in the main process's
                // onCreate.
                Toast.makeText(MainApplication.instance.getApplicationContext(), ((WXAppExtendObject) mediaObject).extInfo, Toast.LENGTH_SHORT).show();
                Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(getPackageName());
                startActivity(launchIntentForPackage);
            }
        }
    }
}
