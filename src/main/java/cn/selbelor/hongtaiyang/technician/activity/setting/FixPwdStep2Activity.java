/*
 * Second step of the password change: checks the new password typed twice, then posts
 * Api.resetPwdBySmsCode with the mobile number and SMS code from step 1's Intent extras and
 * userType "AGENT". If the reply code is 100, it posts MessageEvent(5) so FixPwdStep1Activity
 * finishes, then finishes itself, leaving neither step on the back stack. The server's message is
 * shown whether the reset works or not.
 */
package cn.selbelor.hongtaiyang.technician.activity.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.login.RegisterActivity;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FixPwdStep2Activity extends BaseActivity implements View.OnClickListener {


    private EditText et_pwd;
    private EditText et_confirm_pwd;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_fix_pwd_step_2);
        setTitlePadding();
        setTitleText("设置新密码");
    }

    @Override
    public void initViews() {

        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);

        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    /**
     * Nothing to load: every input comes from the Intent or the two fields.
     */
    @Override
    public void initData() {

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {

            // Checks run in order (empty, confirmation empty, mismatch, length, character mix),
            // and only the first failure is reported as a toast.
            String pwd = et_pwd.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                MyUtils.showToast(mActivity, "请输入密码");
                return;
            }
            String confirmPwd = et_confirm_pwd.getText().toString().trim();
            if (TextUtils.isEmpty(confirmPwd)) {
                MyUtils.showToast(mActivity, "请确认密码");
                return;
            }

            if (!pwd.equals(confirmPwd)) {
                MyUtils.showToast(mActivity, "两次密码输入不一致");
                return;
            }

            // Length is measured after trimming, so " abcd1234 " counts as 8 characters and
            // passes; 7 or 33 characters fail.
            if (pwd.length() < 8 || pwd.length() > 32) {
                MyUtils.showToast(mActivity, "请输入8-32位密码");
                return;
            }

            // The rule lives in RegisterActivity.isPassword; the toast asks for at least two kinds
            // out of digits, letters and symbols.
            if (!RegisterActivity.isPassword(pwd)) {
                MyUtils.showToast(mActivity, "密码需包含数字、字母、符号至少2种或以上元素");
                return;
            }

            resetPwd();
        }
    }


    private void resetPwd() {
        Request<String> request = NoHttp.createStringRequest(Api.resetPwdBySmsCode, RequestMethod.POST);
        request.add("mobile", getIntent().getStringExtra("mobile"));
        request.add("smsCode", getIntent().getStringExtra("code"));
        // The trimmed field text is sent; it already matched the confirmation when the checks ran.
        request.add("newPassword", et_pwd.getText().toString().trim());
        request.add("userType", "AGENT");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    if (jsonObject.getInt("code") == 100) {
                        // Posted before finish so step 1 closes too; without it, back would return
                        // to the code screen.
                        EventBus.getDefault().post(new MessageEvent(5));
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
