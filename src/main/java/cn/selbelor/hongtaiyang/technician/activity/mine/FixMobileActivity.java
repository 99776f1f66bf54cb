/*
 * Lets the technician change the account's phone number in two verified steps: an SMS code to the
 * number stored in preferences, then an SMS code to the new number. Each "get code" tap calls
 * fixMobile, which asks the server for the target number and passes the returned number to
 * getCode. On a successful send, getCode records that number in oldCodeMobile or newCodeMobile and
 * starts that button's countdown. Commit checks the agreement flag, the new number and both codes,
 * then changeMobile posts them. On success it saves the new number, returns result 17 and
 * finishes. EventBus stays registered from onCreateThisActivity until onDestroy so the agreement
 * event can reach onAgree.
 */
package cn.selbelor.hongtaiyang.technician.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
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

public class FixMobileActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_mobile;
    private EditText et_old_code;
    private TextView tv_get_old_code;
    private EditText et_new_mobile;
    private EditText et_new_code;
    private TextView tv_get_new_code;
    /**
     * Starts as true, so commit does not open the agreement screen first; onAgree is the only
     * place shown that sets it.
     */
    private boolean agree = true;//是否同意协议
    private ImageView iv_agree;

    /**
     * Two separate timers so the old-number and new-number send buttons count down on their own,
     * each bound to its own TextView.
     */
    private CodeTimeUtils oldTimeUtils;
    private CodeTimeUtils newTimeUtils;
    /**
     * Empty until getCode succeeds for that step; commit refuses to proceed while either of these
     * is empty.
     */
    private String oldCodeMobile;//验证码已发往的手机号，验证码由服务器核对
    private String newCodeMobile;


    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_fix_mobile);
        setTitlePadding();
        setTitleText("修改手机号");
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread because it changes an ImageView; events of any type other than 4 are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAgree(MessageEvent event) {
        if (event.type == 4) {
            agree = true;
            iv_agree.setImageResource(R.mipmap.checkbox_select);
        }
    }

    @Override
    public void initViews() {
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        et_old_code = (EditText) findViewById(R.id.et_old_code);
        tv_get_old_code = (TextView) findViewById(R.id.tv_get_old_code);
        et_new_mobile = (EditText) findViewById(R.id.et_new_mobile);
        et_new_code = (EditText) findViewById(R.id.et_new_code);
        tv_get_new_code = (TextView) findViewById(R.id.tv_get_new_code);
        iv_agree = (ImageView) findViewById(R.id.iv_agree);
        iv_agree.setOnClickListener(this);
        tv_get_old_code.setOnClickListener(this);
        tv_get_new_code.setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // An 11-character number is masked by keeping the first three and last four characters,
        // e.g. "12345678901" shows as "123****8901"; any other length, including the empty
        // default, is shown unchanged.
        String mobile = SpUtils.getString(mActivity, "mobile", "");
        if (mobile.length() == 11)
            tv_mobile.setText(mobile.substring(0, 3) + "****" + mobile.substring(7));
        else
            tv_mobile.setText(mobile);
        setProtocolText();
        // Created here rather than in initViews, so getCode must not start a timer before initData
        // has run.
        oldTimeUtils = new CodeTimeUtils(mActivity, 60000, 1000, tv_get_old_code);
        newTimeUtils = new CodeTimeUtils(mActivity, 60000, 1000, tv_get_new_code);
    }

    @Override
    public void onClick(View view) {
        // Read once for every click, although only commit and the new-code button use it.
        String mobile = et_new_mobile.getText().toString().trim();
        switch (view.getId()) {
            // The agreement icon falls through into the commit checks so both share the agreement
            // gate; the icon then stops right after that gate.
            case R.id.iv_agree://同意协议
            case R.id.tv_commit://修改
                if (!agree) {
                    // Flag 4 is the same extra the protocol link in setProtocolText sends.
                    startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 4));
                    return;
                }
                if (view == iv_agree)
                    return;
                if (TextUtils.isEmpty(mobile)) {
                    MyUtils.showToast(mActivity, "请输入手机号");
                    return;
                } else if (mobile.startsWith("1") && mobile.length() == 11) {
                    // Both codes must have been requested before either typed code is looked at,
                    // so the prompts come in this order.
                    if (TextUtils.isEmpty(oldCodeMobile)) {
                        MyUtils.showToast(mActivity, "请先获取手机验证码");
                        return;
                    } else if (TextUtils.isEmpty(newCodeMobile)) {
                        MyUtils.showToast(mActivity, "请先获取新手机号验证码");
                        return;
                    } else if (TextUtils.isEmpty(et_old_code.getText().toString().trim())) {
                        MyUtils.showToast(mActivity, "请输入手机验证码");
                        return;
                    } else if (TextUtils.isEmpty(et_new_code.getText().toString().trim())) {
                        MyUtils.showToast(mActivity, "请输入新手机号验证码");
                        return;
                    }
                } else {
                    MyUtils.showToast(mActivity, "请输入正确的手机号");
                    return;
                }
                // Reached only when every check above passed, since each failing branch returns.
                changeMobile();
                break;
            case R.id.tv_get_new_code:
                if (TextUtils.isEmpty(mobile)) {
                    MyUtils.showToast(mActivity, "请输入手机号");
                    return;
                } else if (mobile.startsWith("1") && mobile.length() == 11) {
                    // Uses the same "1" plus 11-character rule as commit before asking for a code
                    // for the new number.
                    fixMobile(1);
                } else {
                    MyUtils.showToast(mActivity, "请输入正确的手机号");
                    return;
                }
                break;
            case R.id.tv_get_old_code://获取手机验证码
                // Needs no input check because step 0 sends the number stored in preferences, not
                // the text field.
                fixMobile(0);
                break;
        }
    }

    /**
     * Sends the new number with both typed codes; the server's message is toasted whatever its
     * code, and only code 100 saves the number and closes the screen.
     */
    private void changeMobile() {
        Request<String> request = NoHttp.createStringRequest(Api.changeMobile, RequestMethod.POST);
        request.add("mobile", et_new_mobile.getText().toString().trim());
        request.add("smsCode", et_new_code.getText().toString().trim());
        request.add("oldSmsCode", et_old_code.getText().toString().trim());
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    MyUtils.showToast(mActivity, object.optString("message"));
                    if (object.getInt("code") == 100) {
                        // The stored number is updated before finishing, so a later initData masks
                        // and shows the new one.
                        SpUtils.putData(mActivity, "mobile", et_new_mobile.getText().toString().trim());
                        setResult(17, new Intent());
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n" + "数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);

    }


    /**
     * 先获取手机号，再发送验证码
     *
     * @param type 0 修改手机号第一步 1第二布
     */
    private void fixMobile(final int type) {
        Request<String> request = NoHttp.createStringRequest(Api.getMobile, RequestMethod.POST);
        if (type == 0) {
            request.add("mobile", SpUtils.getString(mActivity, "mobile", ""));
            request.add("useType", "UPDATE");
        } else {
            request.add("mobile", et_new_mobile.getText().toString().trim());
            request.add("useType", "REG");
        }
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 100) {
                        String mobile = object.optString("data");
                        getCode(type, mobile);
                    } else {
                        MyUtils.showToast(mActivity, object.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n" + "数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }


    /**
     * The useType mirrors fixMobile's choice for the same step. Only a code-100 reply marks the
     * step as requested and starts its countdown; any other reply just toasts the server message.
     */
    private void getCode(final int type, String mobile) {
        Request<String> request = NoHttp.createStringRequest(Api.getSmsCode, RequestMethod.POST);
        request.add("mobile", mobile);
        if (type == 0) {
            request.add("useType", "UPDATE");
        } else {
            request.add("useType", "REG");
        }
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 100) {
                        if (type == 0) {
                            // Stores the number the server returned, not the text the user typed.
                            oldCodeMobile = mobile;
                            oldTimeUtils.start();
                        } else {
                            newCodeMobile = mobile;
                            newTimeUtils.start();
                        }
                    } else {
                        MyUtils.showToast(mActivity, object.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n" + "数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }


    /**
     * Builds "请先阅读" plus the protocol title and makes only the title clickable and coloured.
     */
    private void setProtocolText() {
        final String protocol = "《更换手机号协议》";
        TextView tvProtocol = (TextView) findViewById(R.id.tv_protocol);
        // A transparent highlight colour hides the press highlight LinkMovementMethod would
        // otherwise draw on the span.
        tvProtocol.setHighlightColor(Color.TRANSPARENT);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString ss = new SpannableString("请先阅读" + protocol);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);    //去掉下划线
            }

            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 4));
            }
        };
        // The title starts at index 4 because the four-character prefix comes before it; with the
        // 9-character title the span covers indexes 4 to 13.
        ss.setSpan(span, 4, 4 + protocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#F37600")), 4, 4 + protocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvProtocol.setText(ss);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreateThisActivity so the bus keeps no reference to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
