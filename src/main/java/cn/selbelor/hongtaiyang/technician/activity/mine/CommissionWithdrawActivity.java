/*
 * Lets the user withdraw commission to Alipay or WeChat. initViews binds the views and attaches a
 * watcher that cleans up the typed amount and enables the submit button. initData shows the stored
 * balance and asks the server for the fee rate. onClick sets type to switch between the two payout
 * forms and starts WeChat authorization. That authorization chains authListener into
 * umAuthListener, which stores openId. On submit, onClick validates the fields for the chosen type
 * and calls postWithdraw, which posts MessageEvent(11) and closes the screen when the server
 * answers code 100.
 */
package cn.selbelor.hongtaiyang.technician.activity.mine;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.login.RegistProtocolActivity;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.JustGlide;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 佣金提现
 */
public class CommissionWithdrawActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_zhifubao, iv_weixin;
    private Button tv_withdraw;
    private EditText et_zfb_username, et_zfb_name, et_money;


    /**
     * Read by selectImage, by the submit checks in onClick and by postWithdraw to choose "aliPay"
     * or "wxPay"; it starts at 0, so the Alipay form is the default.
     */
    private int type = 0;//0 支付宝 1 微信
    private UMShareAPI mShareAPI;
    /**
     * Set only in umAuthListener after WeChat authorization succeeds; a WeChat withdrawal is
     * refused in onClick while it is empty.
     */
    private String openId;
    /**
     * The amount watcher reads this field on every change, so the cap it applies is whatever value
     * was assigned last: "AM" from initViews, then "waiterAmount" once initData has run.
     */
    private String balance;
    private TextView tv_can_withdraw;
    private View ll_zfb;
    private View tv_get_permission, ll_permissioned;
    private ImageView iv_vx_avatar;
    private TextView iv_vx_nickname;
    private View ll_wx_layout;
    private TextView tv_shouxufei;

    /**
     * First step of WeChat login, started from the permission button; on success it asks the SDK
     * for the user's profile, which goes to umAuthListener.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            mShareAPI.getPlatformInfo(mActivity, SHARE_MEDIA.WEIXIN, umAuthListener);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            MyUtils.log("授权失败:" + throwable.getMessage());
            showMessage("授权失败" + throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            showMessage("取消授权");
        }
    };
    /**
     * Second step: receives the WeChat profile, swaps the "get permission" button for the avatar
     * and nickname, and keeps the openid that postWithdraw sends as wxOpenId.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            Logger.d(map.toString() + "");
            Logger.d(new String[]{map.get("openid"), map.get("screen_name"), map.get("profile_image_url")});
            tv_get_permission.setVisibility(View.GONE);
            ll_permissioned.setVisibility(View.VISIBLE);
            // Without this value, submitting with type 1 stops at the "authorize WeChat first"
            // toast.
            openId = map.get("openid");
            iv_vx_nickname.setText(map.get("screen_name"));
            JustGlide.justGlide(mActivity, map.get("profile_image_url"), iv_vx_avatar, R.mipmap.def_b2);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            throwable.printStackTrace();
            showMessage("获取信息失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            showMessage("获取信息失败");
        }
    };

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_withdraw);

        setTitlePadding();
        setTitleText("提现");
    }

    @Override
    public void initViews() {
        ll_zfb = findViewById(R.id.ll_zfb);
        ll_wx_layout = findViewById(R.id.ll_wx_layout);
        tv_get_permission = findViewById(R.id.tv_get_permission);
        tv_get_permission.setOnClickListener(this);
        ll_permissioned = findViewById(R.id.ll_permissioned);
        iv_vx_avatar = findViewById(R.id.iv_vx_avatar);
        iv_vx_nickname = (TextView) findViewById(R.id.iv_vx_nickname);
        tv_can_withdraw = (TextView) findViewById(R.id.tv_can_withdraw);
        iv_zhifubao = (ImageView) findViewById(R.id.iv_zhifubao);
        iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
        et_zfb_username = (EditText) findViewById(R.id.et_zfb_username);
        et_zfb_name = (EditText) findViewById(R.id.et_zfb_name);
        et_money = (EditText) findViewById(R.id.et_money);
        tv_shouxufei = (TextView) findViewById(R.id.tv_shouxufei);
        findViewById(R.id.lay_zhifubao).setOnClickListener(this);
        findViewById(R.id.lay_weixin).setOnClickListener(this);
        findViewById(R.id.tv_withdraw_rule).setOnClickListener(this);
        tv_withdraw = (Button) findViewById(R.id.tv_withdraw);
        tv_withdraw.setOnClickListener(this);


        balance = SpUtils.getString(mActivity, "AM", "");

        // Keeps the amount at most two decimals, turns a leading "." into "0.", allows a leading 0
        // only before ".", and caps the amount at balance. Each setText here calls this method
        // again with the new text. The early returns let that nested call finish the checks and
        // run checkBtn; as that call may change the text again, the cursor goes to its end.
        et_money.addTextChangedListener(new TextWatcher() {
            // Maximum number of digits kept after the decimal point, e.g. "12.345" is cut to
            // "12.34".
            private int digits = 2;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String money = s.toString();
                if (!TextUtils.isEmpty(money)) {
                    // 删除“.”后面超过2位后的数据
                    if (s.toString().contains(".")) {
                        // Counts the characters after the point: for "1.234", 5 - 1 - 1 = 3, which
                        // is more than 2, so the text is cut at index 1 + 2 + 1 = 4, giving
                        // "1.23".
                        if (s.length() - 1 - s.toString().indexOf(".") > digits) {
                            s = s.toString().subSequence(0,
                                    s.toString().indexOf(".") + digits + 1);
                            et_money.setText(s);
                            et_money.setSelection(et_money.length());
                            return;
                        }
                    }
                    // 只输入“.”时，前面补0
                    if (s.toString().trim().equals(".")) {
                        // A lone "." becomes "0.", which also parses as 0 and keeps the submit
                        // button disabled.
                        s = "0" + s;
                        et_money.setText(s);
                        et_money.setSelection(et_money.length());
                        return;
                    }

                    // 如果第一个数字为0，第二个不为点，就不允许输入
                    if (s.toString().startsWith("0")
                            && s.toString().trim().length() > 1) {
                        // For "05" the second character is not ".", so the text falls back to "0";
                        // "0.5" passes on.
                        if (!s.toString().substring(1, 2).equals(".")) {
                            et_money.setText(s.subSequence(0, 1));
                            et_money.setSelection(1);
                            return;
                        }
                    }

                    try {
                        // An empty or unparsable balance, such as the "" default, throws here, and
                        // the catch resets the amount to "0". Writing "0" only when the text
                        // differs stops the watcher from calling itself forever.
                        float v = Float.parseFloat(money);
                        float aFloat = Float.parseFloat(balance);
                        if (aFloat <= 0) {
                            if (!money.equals("0")) et_money.setText("0");
                            et_money.setSelection(1);
                        } else if (v > aFloat) {
                            et_money.setText(balance);
                            et_money.setSelection(balance.length());
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        if (!money.equals("0")) et_money.setText("0");
                        et_money.setSelection(1);
                    }

                }
                // Runs on every pass that does not return early, including the nested pass caused
                // by the setText calls above, so the button always reflects the final text.
                checkBtn();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Enables and colours the submit button only for a non-zero amount; "0" and "0." both parse to
     * 0 and grey it out. The watcher has already normalized the text, which is what this parse
     * relies on.
     */
    private void checkBtn() {

        String s = et_money.getText().toString().trim();
        if (!TextUtils.isEmpty(s)) {
            float v = Float.parseFloat(s);
            if (v == 0) {
                tv_withdraw.setBackgroundResource(R.drawable.grey_btn_100dp);
                tv_withdraw.setEnabled(false);
            } else {
                tv_withdraw.setBackgroundResource(R.drawable.theme_round);
                tv_withdraw.setEnabled(true);
            }
        } else {
            tv_withdraw.setBackgroundResource(R.drawable.grey_btn_100dp);
            tv_withdraw.setEnabled(false);
        }

    }

    @Override
    public void initData() {
        // Must be assigned before any click, since the permission button calls doOauthVerify on
        // this instance.
        mShareAPI = UMShareAPI.get(this);
        // Replaces the value read in initViews, so the label and the watcher's cap both use this
        // key.
        balance = SpUtils.getString(mActivity, "waiterAmount", "");
        tv_can_withdraw.setText("可提现余额：" + balance);

        Request<String> request = NoHttp.createStringRequest(Api.getPar, RequestMethod.POST);
        // Flag 6 asks for the withdrawal fee rate; the rules link in onClick sends the same flag
        // to RegistProtocolActivity.
        request.add("flag", 6);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        double v = data.optDouble("parValue");
                        // The rate arrives as a fraction and is shown as a whole percent, e.g.
                        // 0.25 * 100 = 25 gives "25%".
                        int i = (int) (v * 100.00);
                        tv_shouxufei.setText("根据平台提现规则，每笔提现收取" + i + "%手续费");
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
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
            case R.id.tv_get_permission://获取微信授权
                // Starts WeChat authorization; the result comes back through onActivityResult and
                // then through authListener.
                mShareAPI.doOauthVerify(mActivity, SHARE_MEDIA.WEIXIN, authListener);
                break;
            case R.id.lay_zhifubao:
                type = 0;
                selectImage();
                break;
            case R.id.lay_weixin:
                type = 1;
                selectImage();
                break;
            case R.id.tv_withdraw_rule:
                startActivity(new Intent(mActivity, RegistProtocolActivity.class)
                        .putExtra("flag", 6)
                );
                break;
            case R.id.tv_withdraw:

                String s = et_money.getText().toString().trim();
                if (TextUtils.isEmpty(s)) {
                    MyUtils.showToast(mActivity, "请输入要提现的金额");
                    return;
                }
                // The watcher only lets through digits with at most one leading zero and at most
                // two decimals, so this parse is expected to succeed.
                float money = Float.parseFloat(s);
                if (money == 0) {
                    MyUtils.showToast(mActivity, "提现金额不能为0");
                    return;
                }
                // Only the fields of the selected method are checked: Alipay needs account and
                // real name, WeChat needs a stored openId.
                if (type == 0) {//支付宝
                    String zfbNum = et_zfb_username.getText().toString().trim();
                    if (TextUtils.isEmpty(zfbNum)) {
                        MyUtils.showToast(mActivity, "请输入支付宝账号");
                        return;
                    }
                    String zfbName = et_zfb_name.getText().toString().trim();
                    if (TextUtils.isEmpty(zfbName)) {
                        MyUtils.showToast(mActivity, "请输入支付宝认证姓名");
                        return;
                    }
                } else if (type == 1) {
                    if (TextUtils.isEmpty(openId)) {
                        MyUtils.showToast(mActivity, "请先获取微信授权");
                        return;
                    }
                }
                postWithdraw();
                break;
        }
    }

    /**
     * Sends every payout field whatever the type; cashoutType tells the server which of them to
     * use. The message field is shown for success and failure alike; only code 100 notifies
     * listeners through EventBus and closes the screen.
     */
    private void postWithdraw() {

        Request<String> request = NoHttp.createStringRequest(Api.payCashout, RequestMethod.POST);
        request.add("money", et_money.getText().toString().trim());
        request.add("cashoutType", type == 0 ? "aliPay" : "wxPay");
        request.add("aliPayAccount", et_zfb_username.getText().toString().trim());
        request.add("realName", et_zfb_name.getText().toString().trim());
        request.add("wxOpenId", openId);

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        EventBus.getDefault().post(new MessageEvent(11));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Marks the selected method's checkbox and shows only that method's input section, keeping the
     * visible form in line with type.
     */
    private void selectImage() {

        iv_zhifubao.setImageResource(type == 0 ? R.mipmap.selectbox_select : R.mipmap.selectbox_noselect);
        iv_weixin.setImageResource(type == 1 ? R.mipmap.selectbox_select : R.mipmap.selectbox_noselect);
        ll_zfb.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        ll_wx_layout.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the UMeng SDK so it can deliver the WeChat authorization
        // result to authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
