/*
 * First step of the password change: the stored mobile number is shown read-only, "get code" runs
 * two chained POSTs (Api.getMobile, then Api.getSmsCode on the number it returns), and "next"
 * hands the number and typed code to FixPwdStep2Activity. The SMS code is not checked here; the
 * server checks it in step 2. The activity registers on EventBus at creation and unregisters in
 * onDestroy, so step 2's MessageEvent of type 5 finishes it once the reset succeeds.
 */
package cn.selbelor.hongtaiyang.technician.activity.setting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.CodeTimeUtils;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FixPwdStep1Activity extends BaseActivity implements View.OnClickListener {

    private EditText et_mobile;
    private EditText et_code;
    private TextView tv_get_code;
    /**
     * Countdown bound to tv_get_code: built in initData with 60000 ms total and 1000 ms ticks, so
     * 60 ticks, and started only when the SMS request succeeds.
     */
    private CodeTimeUtils timeUtils;
    /** UPDATE: the number must be registered; REG: it must not be. */
    protected String useType = "UPDATE";

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_fix_pwd_step_1);
        setTitlePadding();
        setTitleText("修改密码");
        // Registration must happen before step 2 can post its type-5 event, or this screen would
        // stay in the back stack after the reset.
        EventBus.getDefault().register(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChange(MessageEvent event) {
        // Type 5 is posted by FixPwdStep2Activity after a successful reset; any other type is
        // ignored.
        switch (event.type) {
            case 5:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void initViews() {
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_code = (EditText) findViewById(R.id.et_code);

        tv_get_code = (TextView) findViewById(R.id.tv_get_code);

        // The field cannot be edited, so its value is whatever SpUtils holds under "mobile"; if
        // nothing is stored it is empty and every click stops at the first toast.
        et_mobile.setEnabled(false);
        et_mobile.setText(SpUtils.getString(mActivity, "mobile", ""));

        tv_get_code.setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
    }


    @Override
    public void initData() {
        timeUtils = new CodeTimeUtils(mActivity, 60000L, 1000L, tv_get_code);
    }

    @Override
    public void onClick(View v) {
        // This check runs before either button is handled. A value passes only if it has exactly
        // 11 characters and its first one is '1'; the other characters are not checked here.
        String mobile = et_mobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            MyUtils.showToast(mActivity, "请输入手机号");
            return;
        }
        if (!mobile.startsWith("1") || mobile.length() != 11) {
            MyUtils.showToast(mActivity, "请输入正确的手机号");
            return;
        }

        int id = v.getId();
        if (id == R.id.tv_get_code) {
            fixMobile(mobile);
        } else if (id == R.id.tv_next) {
            String inputCode = et_code.getText().toString().trim();
            // codeMobile stays null until getSmsCode succeeds, so "next" is refused until a code
            // has actually been sent.
            if (TextUtils.isEmpty(codeMobile)) {
                MyUtils.showToast(mActivity, "请先获取验证码");
                return;
            }

            if (TextUtils.isEmpty(inputCode)) {
                MyUtils.showToast(mActivity, "请输入验证码");
                return;
            }

            next(mobile, inputCode);
        }
    }

    /**
     * 验证码通过后的下一步
     */
    protected void next(String mobile, String inputCode) {
        // The number sent on is the one in the text field, not codeMobile; step 2 reads both
        // extras by these keys for its reset request.
        startActivity(new Intent(mActivity, FixPwdStep2Activity.class)
                .putExtra("mobile", mobile)
                .putExtra("code", inputCode)
        );
    }


    /**
     * 查询手机号,成功后用返回的号码获取验证码
     */
    private void fixMobile(String mobile) {
        // The lookup sends useType with the number; only reply code 100 moves on, and the SMS is
        // then sent to the number in the reply's "data", not the typed one.
        Request<String> request = NoHttp.createStringRequest(Api.getMobile, RequestMethod.POST);
        request.add("mobile", mobile);
        request.add("useType", useType);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        // optString yields an empty string if "data" is absent, and getCode is
                        // still called with it.
                        String mobile = jsonObject.optString("data");

                        getCode(mobile);
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged, so the user sees nothing and no code is
                    // requested.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                // A network failure leaves codeMobile unchanged, so "next" stays blocked if no
                // code was sent before.
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    private String codeMobile;//验证码已发往的手机号，验证码由服务器核对

    /**
     * 获取验证码
     * 成功后开始倒计时
     */
    private void getCode(String mobile) {
        Request<String> request = NoHttp.createStringRequest(Api.getSmsCode, RequestMethod.POST);
        request.add("mobile", mobile);
        request.add("useType", useType);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        // Set before the countdown starts and never cleared, so later taps on
                        // "next" pass this gate for the rest of the activity's life.
                        codeMobile = mobile;

                        timeUtils.start();

                    } else {
                        // The server's message is shown as is on any code other than 100, and the
                        // countdown does not start.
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
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreateThisActivity.
        EventBus.getDefault().unregister(this);
    }
}
