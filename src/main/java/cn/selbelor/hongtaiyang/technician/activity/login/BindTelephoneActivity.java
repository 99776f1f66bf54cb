/*
 * Binds a phone number to the account after a third-party login, reusing the parent's
 * verification-code screen. The parent collects the number and SMS code and then calls next. next
 * posts them along with the temporary token saved in preferences. When the reply's code is 100,
 * the screen returns RESULT_OK to its caller and closes. Any other reply only shows the server
 * message.
 */
package cn.selbelor.hongtaiyang.technician.activity.login;

import android.content.Intent;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.setting.FixPwdStep1Activity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONObject;

/**
 * 第三方登录后绑定手机号：与修改密码第一步相同地获取验证码（号码须未注册），绑定成功后带结果返回，登录页再用临时token登录
 */
public class BindTelephoneActivity extends FixPwdStep1Activity {

    @Override
    public void onCreateThisActivity() {
        super.onCreateThisActivity();
        setTitleText("绑定手机号");
        // Inherited useType is set to REG after the parent's setup has run, so this value replaces
        // whatever that setup leaves.
        useType = "REG";
    }

    @Override
    public void initViews() {
        super.initViews();
        // The number field is enabled so the user types the number to bind.
        findViewById(R.id.et_mobile).setEnabled(true);
        ((TextView) findViewById(R.id.tv_next)).setText("绑定");
    }

    @Override
    protected void next(String mobile, String smsCode) {
        Request<String> request = NoHttp.createStringRequest(Api.bindMobile, RequestMethod.POST);
        // The bind call is authorized with the temporary token kept in preferences; an empty
        // string is sent when none is stored.
        request.addHeader("Authorization", SpUtils.getString(mActivity, "temp_TOKEN", ""));
        request.add("mobile", mobile);
        request.add("smsCode", smsCode);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    // The message is toasted for every reply that parses; only code 100 closes the
                    // screen, and a missing code throws into the catch after the toast.
                    if (jsonObject.getInt("code") == 100) {
                        // The result Intent is empty; RESULT_OK alone tells the caller the bind
                        // went through.
                        setResult(RESULT_OK, new Intent());
                        finish();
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
}
