/*
 * Handles platform entry: it shows the entry fee and an agreement text, lets the user pick a
 * payment method, and then pays a deposit in two server steps. initData starts two independent
 * requests whose replies fill the fee and agreement views set up in initViews. The pay button
 * calls depositMoney, which creates a deposit order, and only on success calls payMoney, which
 * hands the reply to Alipay or WeChat Pay. The fields price and payType are shared state: getPrice
 * writes price and the pay check reads it, while select writes payType and both payment requests
 * read it. The screen closes either through the Alipay success listener or through an event bus
 * message of type 15.
 */
package cn.selbelor.hongtaiyang.technician.activity.login;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.alipay.AliPayV2;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;
import cn.selbelor.hongtaiyang.technician.wxpay.WXPayHttp;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台入驻
 */
public class IntoStationActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_into_price;//入驻费用
    private ImageView iv_ali, iv_wx, iv_bc;
    private TextView tv_protocol; //入驻协议
    /**
     * These numbers go to the server as payId, and depositMoney also maps each one to a payType
     * string.
     */
    private int ALI_PAY = 1, WX_PAY = 6, UN_PAY = 5;
    /**
     * Holds WX_PAY until a row is tapped, and only select changes it, so it is always one of the
     * three constants.
     */
    private int payType = WX_PAY;//支付方式
    /**
     * Stays null until getPrice succeeds, then holds the raw parValue string (empty if the key is
     * missing), not the formatted text shown on screen.
     */
    private String price; //入驻金额

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_into_station);
        setTitlePadding();
        setTitleText("平台入驻");
        // Registration lets onWxPayResult receive bus events, because the WeChat payment started
        // in payMoney sets no result listener of its own.
        EventBus.getDefault().register(this);
    }

    //微信回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayResult(MessageEvent event) {
        // Only type 15 closes the screen and every other event type is ignored; the Alipay path
        // calls finish itself in its listener.
        if (event.type == 15) {
            finish();
        }
    }

    @Override
    public void initViews() {
        tv_into_price = (TextView) findViewById(R.id.tv_into_price);
        iv_ali = (ImageView) findViewById(R.id.iv_ali);
        iv_wx = (ImageView) findViewById(R.id.iv_wx);
        iv_bc = (ImageView) findViewById(R.id.iv_bc);
        tv_protocol = (TextView) findViewById(R.id.tv_protocol);
        // The three method rows only change the selection, and the pay button starts the order
        // flow, all through onClick.
        findViewById(R.id.ll_ali_pay).setOnClickListener(this);
        findViewById(R.id.ll_wx_pay).setOnClickListener(this);
        findViewById(R.id.ll_bc_pay).setOnClickListener(this);
        findViewById(R.id.tv_pay).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The price and agreement requests are sent one after the other, but nothing orders their
        // replies or makes one wait for the other.
        getPrice();
        Request<String> request = NoHttp.createStringRequest(Api.getHtml, RequestMethod.POST);
        // The getHtml endpoint picks its document by this flag; RegistProtocolActivity uses the
        // same endpoint with other values.
        request.add("flag", "6");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 100) {
                        JSONObject object = json.getJSONObject("data");
                        // The content is HTML, so Html.fromHtml turns it into styled text for a
                        // plain TextView. A JSONException is only printed, and the view keeps its
                        // layout text.
                        tv_protocol.setText(Html.fromHtml(object.optString("content")));
                    } else {
                        MyUtils.showToast(mActivity, json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");

            }
        }, false);

    }

    private void getPrice() {
        Request<String> request = NoHttp.createStringRequest(Api.getPar, RequestMethod.POST);
        // Asks getPar for one parameter chosen by flag "7"; the reply's data.parValue is the entry
        // amount.
        request.add("flag", "7");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 100) {
                        JSONObject data = object.getJSONObject("data");
                        // The unformatted string is kept for the pay-button check, while the view
                        // gets a two-place form plus "元": for example, "199" is stored as is.
                        price = data.optString("parValue");
                        tv_into_price.setText(MyUtils.get2Point(price) + "元");
                    } else {
                        MyUtils.showToast(mActivity, object.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_ali_pay:
                select(ALI_PAY);
                break;
            case R.id.ll_bc_pay:
                select(UN_PAY);
                break;
            case R.id.ll_wx_pay:
                select(WX_PAY);
                break;
            case R.id.tv_pay:
                // The "0" check runs first, and parseFloat also catches forms like "0.00". For
                // example, "0.00" gives 0.0f and only shows the message, while "199" goes on to
                // create a deposit order. A price not known yet (null or empty) also goes on: the
                // server sets the order's amount.
                if ("0".equals(price) || !TextUtils.isEmpty(price) && Float.parseFloat(price) == 0.0f) {
                    showMessage("暂时无需缴纳保证金");
                } else {
                    depositMoney();// 添加押金订单
                }
                break;
        }
    }

    private void depositMoney() {
        Request<String> request = NoHttp.createStringRequest(Api.depositMoney, RequestMethod.POST);
        // Both fields describe the same choice, for example ALI_PAY sends payId 1 with payType
        // "aliPay". Since payType is only ever one of the three constants, exactly one branch
        // below runs.
        request.add("payId", payType);
        if (payType == ALI_PAY) {
            request.add("payType", "aliPay");
        } else if (payType == WX_PAY) {
            request.add("payType", "wxPay");
        } else if (payType == UN_PAY) {
            request.add("payType", "unionPay");
        }
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 100) {
                        JSONObject jsonData = json.getJSONObject("data");
                        // The server's order id goes on as busId, so the pay request is only sent
                        // after the order request succeeds.
                        String depositMoneyId = jsonData.optString("depositMoneyId");
                        payMoney(depositMoneyId);//调用支付接口
                    } else {
                        MyUtils.showToast(mActivity, json.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);

    }

    private void payMoney(String depositMoneyId) {
        Request<String> request = NoHttp.createStringRequest(Api.appPay, RequestMethod.POST);
        // handlerName and orderEntity tell the shared appPay endpoint to treat busId as a deposit
        // order.
        request.add("handlerName", "orderPayHandler");
        request.add("busId", depositMoneyId);
        request.add("payId", payType);
        request.add("orderEntity", "Deposit"); // 押金支付用
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 100) {
                        //支付
                        if (payType == ALI_PAY) {
                            // For Alipay, data is an object whose aliPayInfo string is passed
                            // unchanged to AliPayV2.payV2.
                            String aliOrderStr = json.optJSONObject("data").optString("aliPayInfo");
                            AliPayV2 aliPayV2 = new AliPayV2(mActivity);
                            aliPayV2.setOnAliPayV2ResultListener(new AliPayV2.OnAliPayV2ResultListener() {
                                @Override
                                public void aliPayV2Success() {
                                    showMessage("支付成功！");
                                    // Saves "1" under isDeposit before closing, so other screens
                                    // that read this key can see the deposit as paid.
                                    SpUtils.putData(mActivity, "isDeposit", "1");
                                    finish();
                                }

                                @Override
                                public void aliPayV2Failed() {
                                    showMessage("支付失败！");
                                }
                            });
                            aliPayV2.payV2(aliOrderStr);
                        } else if (payType == WX_PAY) {
                            // Reading data with optString and parsing it again works whether the
                            // server sends data as a nested object or as JSON text.
                            String wxOrderStr = json.optString("data");
                            JSONObject data = new JSONObject(wxOrderStr);
                            // appid and partnerid are stored in static fields of WXPayHttp, and
                            // the other four values go in the map with the keys renamed, for
                            // example noncestr becomes nonceStr.
                            WXPayHttp.APP_ID = data.optString("appid");
                            WXPayHttp.PARTNER_ID = data.optString("partnerid");
                            Map<String, String> parmas = new HashMap<>();
                            parmas.put("prepayid", data.optString("prepayid"));
                            parmas.put("nonceStr", data.optString("noncestr"));
                            parmas.put("timeStamp", data.optString("timestamp"));
                            parmas.put("sign", data.optString("sign"));
                            WXPayHttp.getInstance().setBody("星河押金");
                            WXPayHttp.getInstance().WeixinPay(mActivity, parmas);
                        } else if (payType == UN_PAY) {

                        }
                    } else {
                        // A reply code other than 100 posts an event of type 8 and shows the
                        // server's message.
                        EventBus.getDefault().post(new MessageEvent(8));
                        MyUtils.showToast(mActivity, json.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Stores the choice first, then sets each of the three check images so that only the matching
     * one shows selectbox_select.
     */
    private void select(int pay) {
        payType = pay;
        iv_ali.setImageResource(payType == ALI_PAY ? R.mipmap.selectbox_select : R.mipmap.selectbox_noselect);
        iv_wx.setImageResource(payType == WX_PAY ? R.mipmap.selectbox_select : R.mipmap.selectbox_noselect);
        iv_bc.setImageResource(payType == UN_PAY ? R.mipmap.selectbox_select : R.mipmap.selectbox_noselect);
    }

}
