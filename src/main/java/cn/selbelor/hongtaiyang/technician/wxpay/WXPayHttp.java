/*
 * Sends a WeChat pay request built from the server's order parameters. The app id and partner id
 * come from static fields, and the body stored on the singleton goes along as extData. The same
 * APP_ID is later read by WXPayEntryActivity to handle the result, so it must stay set until the
 * payment returns.
 */
package cn.selbelor.hongtaiyang.technician.wxpay;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 微信支付：用服务器下单返回的参数调起微信。APP_ID、PARTNER_ID 由调用方按每次下单结果赋值。
 */
public class WXPayHttp {
    /**
     * Static and shared with WXPayEntryActivity, which creates its API object with this value.
     */
    public static String APP_ID;
    public static String PARTNER_ID;
    /**
     * Lazily created by getInstance; body set on it stays for later payments until it is replaced.
     */
    private static WXPayHttp instance;
    private String body;

    public static synchronized WXPayHttp getInstance() {
        if (instance == null) {
            instance = new WXPayHttp();
        }
        return instance;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * params holds "prepayid", "nonceStr", "timeStamp" and "sign". Without WeChat installed,
     * sendReq returns false and nothing is paid.
     */
    public void WeixinPay(Activity activity, Map<String, String> params) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID);
        // Registers the app id before sending.
        api.registerApp(APP_ID);
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = PARTNER_ID;
        // The map keys differ in case: "prepayid" is all lower case while "nonceStr" and
        // "timeStamp" are camel case. A missing key puts null into the request.
        req.prepayId = params.get("prepayid");
        req.nonceStr = params.get("nonceStr");
        req.timeStamp = params.get("timeStamp");
        // A fixed string, the only field not taken from params or the static ids.
        req.packageValue = "Sign=WXPay";
        req.sign = params.get("sign");
        req.extData = body;
        // The boolean result is ignored, so this call gives the caller no sign of whether WeChat
        // was opened.
        api.sendReq(req);
    }
}
