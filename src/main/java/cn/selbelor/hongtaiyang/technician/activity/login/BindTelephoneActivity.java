package cn.selbelor.hongtaiyang.technician.activity.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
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

import org.json.JSONObject;

/**
 * 第三方登录后绑定手机号，绑定成功后带结果返回，登录页再用临时token登录
 */
public class BindTelephoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_mobile;
    private EditText et_code;
    private TextView tv_get_code;
    private CodeTimeUtils timeUtils;
    private String code;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_fix_pwd_step_1);
        setTitlePadding();
        setTitleText("绑定手机号");
    }

    @Override
    public void initViews() {
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        ((TextView) findViewById(R.id.tv_next)).setText("绑定");

        tv_get_code.setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    public void initData() {
        timeUtils = new CodeTimeUtils(mActivity, 60000L, 1000L, tv_get_code);
    }

    @Override
    public void onClick(View v) {
        String mobile = et_mobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            MyUtils.showToast(mActivity, "请输入手机号");
            return;
        }
        if (!mobile.startsWith("1") || mobile.length() != 11) {
            MyUtils.showToast(mActivity, "请输入正确的手机号");
            return;
        }
        if (v.getId() == R.id.tv_get_code) {
            fixMobile(mobile);
            return;
        }
        String inputCode = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            MyUtils.showToast(mActivity, "请先获取验证码");
            return;
        }
        if (TextUtils.isEmpty(inputCode)) {
            MyUtils.showToast(mActivity, "请输入验证码");
            return;
        }
        if (!code.equals(inputCode)) {
            MyUtils.showToast(mActivity, "验证码有误");
            return;
        }
        bindMobile(mobile, inputCode);
    }

    /**
     * 查询手机号是否可用（未注册）,成功后用返回的号码获取验证码
     */
    private void fixMobile(String mobile) {
        Request<String> request = NoHttp.createStringRequest(Api.getMobile, RequestMethod.POST);
        request.add("mobile", mobile);
        request.add("useType", "REG");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        getCode(jsonObject.optString("data"));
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

    private void getCode(String mobile) {
        Request<String> request = NoHttp.createStringRequest(Api.getSmsCode, RequestMethod.POST);
        request.add("mobile", mobile);
        request.add("useType", "REG");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        code = jsonObject.getJSONObject("data").optString("code");
                        timeUtils.start();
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

    private void bindMobile(String mobile, String smsCode) {
        Request<String> request = NoHttp.createStringRequest(Api.bindMobile, RequestMethod.POST);
        request.addHeader("Authorization", SpUtils.getString(mActivity, "temp_TOKEN", ""));
        request.add("mobile", mobile);
        request.add("smsCode", smsCode);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    if (jsonObject.getInt("code") == 100) {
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
