/*
 * Registration screen that collects a mobile number, an SMS code and a password typed twice, and
 * registers the account before signing in with the same values. Agreement to two documents arrives
 * as EventBus messages into onAgree, and both must be agreed before the next step or the agree
 * icon does anything beyond redirecting. Requesting a code runs fixMobile and then getCode. The
 * next button runs a chain of four server calls: register, then login, then getUserInfo. Each call
 * starts only when the previous reply has code 100, so a failure stops the chain with a toast. The
 * chain ends by storing the token and profile in shared preferences and leaving this screen.
 */
package cn.selbelor.hongtaiyang.technician.activity.login;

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
import cn.selbelor.hongtaiyang.technician.activity.MainActivity;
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

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the get-code text, the next button and the agree icon; the protocol links use
 * their own spans instead.
 */
public class RegisterActivity extends BaseActivity  implements View.OnClickListener{


    private EditText    et_mobile;
    private EditText    et_pwd;
    private EditText et_code;
    private TextView    tv_get_code;
    private ImageView   iv_agree;
    private CodeTimeUtils timeUtils;
    private String codeMobile;//验证码已发往的手机号，验证码由服务器核对
    private EditText et_confirm_pwd;
    /**
     * Set only to true, and only by onAgree. Nothing in this class clears the two flags, so
     * agreement lasts for the life of the activity.
     */
    private boolean agreeUserProtocol;
    private boolean agreePrivateProtocol;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_register);
        setTitlePadding();
        setTitleText("注册");
        // Paired with the unregister in onDestroy; without it, onAgree would never receive the
        // agreement events.
        EventBus.getDefault().register(this);
    }

    /**
     * Type 1 marks the registration agreement and type 2 the privacy policy. Any other type, such
     * as the 5 posted by login, returns early without touching the icon. The handler runs on the
     * main thread, so it can update iv_agree directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAgree(MessageEvent messageEvent) {
        if (messageEvent.type == 1) {
            //用户协议
            agreeUserProtocol = true;
        } else if (messageEvent.type == 2) {
            //隐私政策
            agreePrivateProtocol = true;
        } else {
            return;
        }
        checkProtocol();
    }

    /**
     * The icon switches to its checked image only once both flags are true. Nothing here ever
     * switches it back.
     */
    private void checkProtocol() {
        if (agreeUserProtocol && agreePrivateProtocol) {
            iv_agree.setImageResource(R.mipmap.checkbox_select);
        }
    }

    @Override
    public void initViews() {
        tv_get_code = findViewById(R.id.tv_get_code);
        et_mobile = findViewById(R.id.et_mobile);
        et_code = findViewById(R.id.et_code);
        et_pwd = findViewById(R.id.et_pwd);
        et_confirm_pwd = findViewById(R.id.et_confirm_pwd);
        tv_get_code.setOnClickListener(this);
        findViewById(R.id.tv_register_next).setOnClickListener(this);
        iv_agree = findViewById(R.id.iv_agree);
        iv_agree.setOnClickListener(this);
    }

    @Override
    public void initData() {
        setProtocolText();
        // Built with 60000 and 1000 and the get-code view. It is only started from getCode's
        // success callback, so it must exist before any code request can return.
        timeUtils = new CodeTimeUtils(mActivity, 60000, 1000, tv_get_code);
    }

    private void setProtocolText() {
        TextView tv_protocol = findViewById(R.id.tv_protocol);
        tv_protocol.setHighlightColor(android.graphics.Color.TRANSPARENT); //设置点击后的颜色为透明，否则会一直出现高亮
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        tv_protocol.setMovementMethod(LinkMovementMethod.getInstance());
        String s1 = "本人已清楚了解并同意";
        String s2 = "《注册协议》";
        String s3 = "《隐私政策》";

        // The span offsets below depend on these string lengths. s1 is 10 characters, so s2 covers
        // 10 to 16 and s3 covers 16 to 22. Changing any of the texts requires changing all four
        // offset pairs.
        SpannableString ss = new SpannableString(s1 + s2 +  s3);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //去掉下划线
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // Flag 1 opens the same document that the agree icon and the next button open for
                // the registration agreement.
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag",1));
            }
        }, 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // This colour span covers the same range as the clickable span above, so the link text is
        // tinted as well as tappable.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#27B28B")), 10, 16, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //去掉下划线
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // Flag 2 opens the privacy policy, the same screen that the agree checks open when
                // that flag is missing.
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag",2));
            }
        }, 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#27B28B")), 16, 22, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_protocol.setText(ss);
    }

    @Override
    public void onClick(View v) {
        // Read once before the switch because all three buttons need the trimmed mobile number.
        String phone = et_mobile.getText().toString().trim();
        switch (v.getId()) {
            // Tapping the icon never toggles it. It opens the first document not yet agreed, and
            // once both are agreed it just returns.
            case R.id.iv_agree:
                //是否同意《注册协议》和《隐私政策》
                if (!agreeUserProtocol) {
                    MyUtils.showToast(mActivity, "请先阅读并同意《注册协议》");
                    startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag",1));
                    return;
                }
                if (!agreePrivateProtocol) {
                    MyUtils.showToast(mActivity, "请先阅读并同意《隐私政策》");
                    startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag",2));
                    return;
                }
                return;

            // There is no break at the end of this case, so after the agreement checks pass it
            // falls through into the get-code case. That shares the phone validation with the
            // get-code button.
            case R.id.tv_register_next:
                if (v != iv_agree) {
                    if (!agreeUserProtocol) {
                        MyUtils.showToast(mActivity, "请先阅读并同意《注册协议》");
                        startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag",1));
                        return;
                    }
                    if (!agreePrivateProtocol) {
                        MyUtils.showToast(mActivity, "请先阅读并同意《隐私政策》");
                        startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag",2));
                        return;
                    }
                }
            // Valid phone input must be non-empty, start with "1" and be exactly 11 characters
            // long. For example, "1" followed by ten more digits passes, while a 10-character
            // number gets the "correct number" toast. The characters are not checked to be digits.
            case R.id.tv_get_code:
                //获取验证码
                if (TextUtils.isEmpty(phone)) {
                    MyUtils.showToast(mActivity, "请输入手机号");
                    return;
                } else if (!phone.startsWith("1") || phone.length() != 11) {
                    MyUtils.showToast(mActivity, "请输入正确的手机号");
                    return;
                }

                // Only the get-code button stops here. A next-button click that fell through goes
                // on to the form checks below.
                if (v.getId() == R.id.tv_get_code) {
                    fixMobile(phone);
                    return;
                }


                //点击下一步
                if (TextUtils.isEmpty(codeMobile)) {
                    // codeMobile is only set after a code was sent successfully, and only its
                    // emptiness is tested here. The code itself is checked by the server during
                    // register.
                    MyUtils.showToast(mActivity, "请先获取手机验证码");
                    return;
                }
                if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "请输入手机验证码");
                    return;
                }
                String pwd = et_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    MyUtils.showToast(mActivity, "请输入密码");
                    return;
                }
                String second_pwd = et_confirm_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(second_pwd)) {
                    MyUtils.showToast(mActivity, "请确认密码");
                    return;
                }
                if (!pwd.equals(second_pwd)) {
                    MyUtils.showToast(mActivity, "两次密码输入不一致");
                    return;
                }
                // Length is checked before the pattern, so a 7-character password gets the 8-32
                // message even though isPassword would also reject it.
                if (pwd.length() < 8 || pwd.length() > 32) {
                    MyUtils.showToast(mActivity, "请输入8-32位密码");
                    return;
                }
                if (!isPassword(pwd)) {
                    MyUtils.showToast(mActivity, "密码需包含数字、字母、符号至少2种或以上元素");
                    return;
                }
                // Runs only after every check above has passed, in order: code sent, code entered,
                // both passwords entered and equal, length, then pattern.
                register();
                break;
        }
    }

    /**
     * The two lookaheads reject strings made only of digits or only of letters. The character
     * class then limits the allowed characters, and {8,32} limits the length. For example,
     * "abcdefgh" and "12345678" fail, while "abc12345" passes.
     */
    public static boolean isPassword(String string) {
        return Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z!@#$%\\^&*(){}\\[\\]+-=|;:'<,>.?/]{8,32}$").matcher(string).matches();
    }

    /**
     * Posts the typed number with useType REG. On code 100, the reply's "data" value, not the
     * typed number, is passed to getCode as the number to send the SMS to. Any other code shows
     * the server message.
     */
    private void fixMobile(String phone) {
        Request<String> request = NoHttp.createStringRequest(Api.getMobile, RequestMethod.POST);
        request.add("mobile", phone);
        request.add("useType", "REG");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        //注册，获取调用手机号
                        String mBackUpMobile = jsonObject.optString("data");
                        getCode(mBackUpMobile);
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // Network failures are logged with the HTTP code and exception, and shown to the
                // user as a single generic message.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Requests the SMS code for the number returned by fixMobile, again with useType REG.
     */
    private void getCode(String phone) {
        Request<String> request = NoHttp.createStringRequest(Api.getSmsCode, RequestMethod.POST);
        request.add("mobile", phone);
        request.add("useType", "REG");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        // codeMobile is set and the countdown starts only when the send succeeds.
                        // A rejected send leaves both untouched, so the user can ask again at
                        // once.
                        RegisterActivity.this.codeMobile = phone;
                        timeUtils.start();
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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

    /**
     * Re-reads and trims the fields at send time rather than reusing the validated values.
     * userType, handlerName and inviteUserId are fixed strings.
     */
    private void register() {
        Request<String> request = NoHttp.createStringRequest(Api.register, RequestMethod.POST);
        request.add("telephone", et_mobile.getText().toString().trim());
        request.add("password", et_pwd.getText().toString().trim());
        request.add("smsCode", et_code.getText().toString().trim());
        request.add("userType", "AGENT");
        request.add("handlerName", "registerAppUserHandler");
        request.add("inviteUserId", "0");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server message is toasted whatever the code is, so success and failure
                    // both show feedback. Only code 100 goes on to login.
                    MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    if (jsonObject.getInt("code") == 100) {
                        login();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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

    /**
     * Signs in with the same typed number and password that were just registered, with accountType
     * USERNAME.
     */
    private void login() {
        Request<String> request = NoHttp.createStringRequest(Api.login, RequestMethod.POST);
        request.add("username", et_mobile.getText().toString().trim());
        request.add("password", et_pwd.getText().toString().trim());
        request.add("accountType", "USERNAME");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    MyUtils.logMore("登录" + jsonObject.optString("code"));
                    if (jsonObject.getInt("code") == 100) {
                        // Type 5 is posted before the token is saved. onAgree in this activity
                        // receives it and ignores it.
                        EventBus.getDefault().post(new MessageEvent(5));
                        JSONObject json = jsonObject.getJSONObject("data");
                        String TOKEN = json.optString("access_token");
                        // The token is stored under "access_TOKEN" before getUserInfo is called.
                        // That request adds no parameters of its own, so this order is required.
                        SpUtils.putData(mActivity, "access_TOKEN", TOKEN);
                        getUserInfo();
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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

    private void getUserInfo() {
        Request<String> request = NoHttp.createStringRequest(Api.userInfo, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    MyUtils.logMore("获取用户信息" + jsonObject.optString("code"));
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject json = jsonObject.getJSONObject("data");
                        // optString writes "" for any missing field instead of failing. apply
                        // makes the values visible in memory right away and writes them to storage
                        // in the background.
                        SpUtils.getDefaultSharedPreferences(mActivity).edit()
                                .putString("user_id", json.optString("userId"))//放个用户的userId
                                .putString("ava", json.optString("avatar"))// 放个用户的头像
                                .putString("rong_token", json.optString("communicationToken"))//放个用户聊天token
                                .putString("nickName", json.optString("nickName")) // 放个用户的昵称
                                .putString("isAuthenWaiter", json.optString("isAuthenWaiter"))//是否时手艺人
                                .putString("tackNum", json.optString("tackNum"))//总接单
                                .putString("waiterAmount", json.optString("waiterAmount"))//总收益
                                .putString("serverNum", json.optString("serverNum"))//总服务人数
                                .putString("mobile", json.optString("mobile"))
                                .putString("mainServer", json.optString("mainServer"))//主做项目
                                .putString("lat", json.optString("lat"))
                                .putString("lon", json.optString("lon"))
                                .apply();
                        // MainActivity is started first and VerifyIdActivity on top of it, so
                        // verification is shown and pressing back leads to the main screen. finish
                        // removes this screen from the back stack.
                        startActivity(new Intent(mActivity, MainActivity.class));
                        startActivity(new Intent(mActivity, VerifyIdActivity.class));
                        finish();
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
        // Unregisters the subscription made in onCreateThisActivity, so events are no longer
        // delivered to this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
