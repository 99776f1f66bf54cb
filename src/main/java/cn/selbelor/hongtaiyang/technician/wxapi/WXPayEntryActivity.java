/*
 * Receives the WeChat SDK's result intents, both at creation and when reused through onNewIntent.
 * The SDK calls back onResp, which reports pay results with a toast and, on success, an EventBus
 * event. The screen finishes after every response.
 */
package cn.selbelor.hongtaiyang.technician.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.wxpay.WXPayHttp;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果：微信支付完成后打开本页，支付成功时发出 MessageEvent(15)
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // APP_ID is the static value set in WXPayHttp, so it must be set before this screen opens.
        api = WXAPIFactory.createWXAPI(this, WXPayHttp.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is called so that later getIntent calls see the newest intent and not the one
        // that created the screen.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses show a toast; other response types just close the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                MyUtils.showToast(this, "支付成功！");
                // Posted on the default EventBus, so any subscriber registered there receives it.
                EventBus.getDefault().post(new MessageEvent(15));
            } else {
                MyUtils.showToast(this, "支付失败！");
            }
        }
        // Finishes for every response, so this screen never stays on top of the app.
        finish();
    }
}
