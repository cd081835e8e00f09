/*
 * A screen with no UI that both sends requests to WeChat and receives its replies, finishing right
 * after either. In onCreate, handleIntent returns false for an intent that is not a WeChat
 * callback, and that intent is then read as a request from the app through its actionType extra.
 * Replies that arrive while the activity is reused come through onNewIntent. WXPayEntryActivity
 * reuses this flow and the api field, and overrides only sendRequest and onResp.
 */
package com.pridedor.userplatform.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pridedor.zhuli.R;

import auth.ResponseRouter;

import response.MiniProgramLauncher;

/**
 * 微信登录与打开小程序：App 以 actionType 启动时向微信发请求（1 登录，19 小程序）；
 * 微信回应时再次启动本页，回应交给 ResponseRouter / MiniProgramLauncher。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and used by onNewIntent and by the subclass, so onCreate must run first.
     */
    public IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id), false);
        if (!api.handleIntent(getIntent(), this)) {
            sendRequest(getIntent());
        }
        // Finishes whether a reply was handled or a request was sent, so the screen never stays
        // visible.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent from now on.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    public void sendRequest(Intent intent) {
        // A missing actionType reads as 0, which matches no case, so nothing is sent.
        switch (intent.getIntExtra("actionType", 0)) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                SendAuth.Req authReq = new SendAuth.Req();
                authReq.scope = "snsapi_userinfo";
                // The state comes from the extra and WeChat returns it unchanged in the login
                // reply.
                authReq.state = intent.getStringExtra("state");
                api.sendReq(authReq);
                break;
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                WXLaunchMiniProgram.Req miniProgramReq = new WXLaunchMiniProgram.Req();
                miniProgramReq.userName = intent.getStringExtra("originalId");
                miniProgramReq.path = intent.getStringExtra("path");
                // The type extra defaults to 0 when absent.
                miniProgramReq.miniprogramType = intent.getIntExtra("type", 0);
                api.sendReq(miniProgramReq);
                break;
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Reply types other than login and mini program are dropped.
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                ResponseRouter.route((SendAuth.Resp) baseResp);
                break;
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                // Only extMsg from the mini program reply is forwarded.
                MiniProgramLauncher.onResponse(((WXLaunchMiniProgram.Resp) baseResp).extMsg);
                break;
        }
    }
}
