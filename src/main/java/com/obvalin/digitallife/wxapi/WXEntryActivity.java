/*
 * Receives WeChat's callback after a share. onCreate and onNewIntent pass the intent to the shared
 * IWXAPI from DlWXShareUtil, which calls back onReq or onResp. onResp sends a local broadcast of
 * type BROADCAST_TYPE_WECHAT_SHARED_RESULT, whose boolean code extra tells whether the share
 * succeeded, and then the activity closes.
 */
package com.obvalin.digitallife.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvalin.digitallife.broadcast.DLLocalBroadcast;
import com.obvalin.digitallife.broadcast.DLLocalBrocastType;
import com.obvalin.digitallife.utils.DlWXShareUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调页：把分享结果（boolean "code"）以本地广播 5 发出后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent answers false for an intent it cannot handle, and the page closes at once.
        if (!DlWXShareUtil.getApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest intent.
        setIntent(intent);
        if (!DlWXShareUtil.getApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Intent data = new Intent();
        // True only for ERR_OK; a cancelled, denied or failed share sends false.
        data.putExtra("code", baseResp.errCode == BaseResp.ErrCode.ERR_OK);
        DLLocalBroadcast.sendBrocast(data, DLLocalBrocastType.BROADCAST_TYPE_WECHAT_SHARED_RESULT);
        finish();
    }
}
