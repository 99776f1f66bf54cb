/*
 * Signs a technician in through three on-screen modes (face image, phone plus password, phone plus
 * SMS code) or through QQ, WeChat or Weibo authorization, and every successful branch converges on
 * getUserInfo. The face, password and SMS paths each post to the server, store the returned
 * access_token as "access_TOKEN" and then call getUserInfo. Third-party logins keep their token as
 * "temp_TOKEN" and promote it only after checkBind, or the bind screen's result in
 * onActivityResult, confirms a linked phone. getUserInfo either blocks a disabled account with a
 * notice dialog or hands the JSON to checkLogin, which saves the profile, sets the push alias,
 * routes by verification status and finishes. pageIndex, set by selectLoginWay, decides which
 * fields the login button validates and sends, and loginFlag carries the chosen platform through
 * both Umeng callbacks into thirdLogin.
 */
package cn.selbelor.hongtaiyang.technician.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.jpush.android.api.JPushInterface;
import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;
import cn.selbelor.hongtaiyang.technician.dialog.JustNoticeDialog;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.domain.OssConfigBean;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.AtyUtils;
import cn.selbelor.hongtaiyang.technician.utils.CodeTimeUtils;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OSSUtils;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OssImgResultBean;
import cn.selbelor.hongtaiyang.technician.utils.ossutils.OssResultCallback;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every tappable view wired in initViews, and as an EventBus
 * subscriber from onCreateThisActivity until onDestroy.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * selectLoginWay shows these panels one at a time: way_1 for index 0, way_2 for index 1 and
     * way_3 for index 2.
     */
    private View ll_login_way_1;
    private View ll_login_way_2;
    private View ll_login_way_3;
    /**
     * Each tab has a label and an underline, which selectLoginWay restyles together so that only
     * the active tab is black, 17sp and underlined.
     */
    private TextView tv_face_text;
    private View tv_face_line;
    private TextView tv_pwd_text;
    private View tv_pwd_line;
    private TextView tv_tel_text;
    private View tv_tel_line;
    private TextView tv_get_code;
    /**
     * et_phone and et_pwd are read only when pageIndex is 1; et_phone2 and et_code are read when
     * pageIndex is 2, and tv_get_code also reads et_phone2.
     */
    private EditText et_phone;
    private EditText et_pwd;
    private EditText et_code;
    private EditText et_phone2;
    private TextView tv_login;
    /**
     * The active mode: 0 face, 1 password, 2 SMS code. It starts at 1, and every third-party
     * button resets it to 1 through selectLoginWay.
     */
    private int pageIndex;
    private ImageView iv_agree;
    private TextView tv_new_register;
    private ImageView iv_right_arrow;
    private TextView tv_no_account;
    private TextView tv_register_right_now;

    /**
     * Runs a 60 s countdown on tv_get_code in 1 s ticks; getCode starts it only after the server
     * accepts the SMS request.
     */
    private CodeTimeUtils timeUtils;
    private String codeMobile;//验证码已发往的手机号，验证码由服务器核对
    /**
     * Agreement checkbox state, false until iv_agree is tapped. It gates the three third-party
     * buttons and tv_login, but not the request for an SMS code.
     */
    private boolean isAgree;
    /**
     * Cached text from getDesc. It serves as the message of the disabled-account dialog and as the
     * argument given to AtyUtils.callPhone, so it is fetched once and then reused.
     */
    private String quickDesc;
    private UMShareAPI mShareAPI;
    private TextView tv_login_protocol;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_login);
        setTitlePadding();
        EventBus.getDefault().register(this);
        // selectLoginWay is not called here, so panel visibility and tab styling come from the
        // layout until the user taps a tab.
        pageIndex = 1;
        // A "relogin" extra of true shows a notice dialog and deletes the push alias with sequence
        // 0, so this device stops receiving pushes for the previous account until checkLogin sets
        // the alias again.
        if (getIntent().getBooleanExtra("relogin", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle);
            builder.setTitle("提示");
            builder.setMessage("您的帐号在其他设备上登录，请重新登录；如帐号泄漏请及时修改密码！");
            // The positive button has no action, so tapping it only dismisses the dialog; because
            // it is cancelable, back or an outside tap also closes it.
            builder.setPositiveButton("确定", (dialog, which) -> {

            });
            builder.setCancelable(true);
            builder.show();
            //删除推送别名
            JPushInterface.deleteAlias(mActivity, 0);
        }
    }

    /**
     * Runs on the main thread because it calls finish(). Only events of type 5 close this screen,
     * and all other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void regiester(MessageEvent msg) {
        if (msg.type == 5) {
            finish();
        }
    }

    @Override
    public void initViews() {
        ll_login_way_1 = findViewById(R.id.ll_login_way_1);
        ll_login_way_2 = findViewById(R.id.ll_login_way_2);
        ll_login_way_3 = findViewById(R.id.ll_login_way_3);

        tv_face_text = (TextView) findViewById(R.id.tv_face_text);
        tv_face_line = findViewById(R.id.tv_face_line);
        tv_pwd_text = (TextView) findViewById(R.id.tv_pwd_text);
        tv_pwd_line = findViewById(R.id.tv_pwd_line);
        tv_tel_text = (TextView) findViewById(R.id.tv_tel_text);
        tv_tel_line = findViewById(R.id.tv_tel_line);

        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_code = (EditText) findViewById(R.id.et_code);
        et_phone2 = (EditText) findViewById(R.id.et_phone2);
        tv_login = (TextView) findViewById(R.id.tv_login);
        iv_agree = (ImageView) findViewById(R.id.iv_agree);
        tv_new_register = (TextView) findViewById(R.id.tv_new_register);
        iv_right_arrow = (ImageView) findViewById(R.id.iv_right_arrow);
        tv_no_account = (TextView) findViewById(R.id.tv_no_account);
        tv_register_right_now = (TextView) findViewById(R.id.tv_register_right_now);
        // iv_face_pic is declared at the bottom of the class, but it is assigned here with the
        // other views.
        iv_face_pic = (ImageView) findViewById(R.id.iv_face_pic);
        tv_login_protocol = (TextView) findViewById(R.id.tv_login_protocol);

        // The six row and icon views are wired without being kept as fields; tv_login is wired
        // through a fresh lookup of the same id stored in the tv_login field.
        findViewById(R.id.ll_login_face).setOnClickListener(this);
        findViewById(R.id.ll_login_pwd).setOnClickListener(this);
        findViewById(R.id.ll_login_tel).setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        findViewById(R.id.iv_wx).setOnClickListener(this);
        findViewById(R.id.iv_qq).setOnClickListener(this);
        findViewById(R.id.iv_wb).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        tv_get_code.setOnClickListener(this);
        tv_new_register.setOnClickListener(this);
        iv_right_arrow.setOnClickListener(this);
        tv_register_right_now.setOnClickListener(this);
        iv_agree.setOnClickListener(this);
        initProtocolText();
    }

    private void initProtocolText() {
        MyUtils.setProtocol(mActivity, tv_login_protocol);
    }

    @Override
    public void initData() {
        mShareAPI = UMShareAPI.get(this);
        // 60 * 1000 = 60000 ms total with a 1000 ms step, which gives 60 ticks before tv_get_code
        // becomes usable again.
        timeUtils = new CodeTimeUtils(mActivity, 60 * 1000, 1000, tv_get_code);
        // Fetched at startup so the face path has upload settings before a picture is chosen.
        getOssConfig();
    }

    private void getOssConfig() {
        Request<String> request = NoHttp.createStringRequest(Api.getOssConfig, RequestMethod.GET);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                MyUtils.log("hong_tai_yang获取OSS配置" + response);
                // Gson exceptions are not caught here. A body that is not valid JSON for
                // OssConfigBean would therefore throw inside the callback instead of being logged.
                OssConfigBean ossConfigBean = new Gson().fromJson(response, OssConfigBean.class);
                // Stores the config on OSSUtils' companion, the same object whose asyncUpLoad
                // uploadImage calls.
                OSSUtils.Companion.setMBean(ossConfigBean);
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Logs the HTTP response code and the exception text, then shows the generic
                // network-error toast; the same pattern appears in every request below.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }

    /**
     * Uploads the chosen face image and, on success, passes the server-side path to faceLogin. A
     * failed upload shows nothing to the user.
     */
    private void uploadImage(String path) {
        MyUtils.log("上传图片uploadImage--path=" + path);

        OSSUtils.Companion.asyncUpLoad(mActivity, path, new OssResultCallback() {
            @Override
            public void OnOssResultListener(boolean success, OssImgResultBean result) {
                if (success) {
                    faceLogin(result.getServerPath());
                }
            }
        });
    }

    /**
     * Same token handling as login(), but sends the uploaded image path with accountType FACELOGIN
     * instead of a username and password.
     */
    private void faceLogin(String imgUrl) {
        Request<String> request = NoHttp.createStringRequest(Api.faceLogin, RequestMethod.POST);
        request.add("faceImage", imgUrl);
        request.add("accountType", "FACELOGIN");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // The server's code field signals success only when it equals 100. Any other
                    // value shows the server's message, and JSON errors are only printed.
                    if (jo.getInt("code") == 100) {
                        JSONObject data = jo.getJSONObject("data");
                        String token = data.optString("access_token");
                        // Stored before getUserInfo runs because that request follows immediately,
                        // and checkBind later overwrites this same key for third-party logins.
                        SpUtils.putData(mActivity, "access_TOKEN", token);
                        //获取用户信息
                        getUserInfo();

                    } else {
                        MyUtils.showToast(mActivity, jo.optString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Called only from getUserInfo with the user-info response whose isLogin is "1". It throws
     * JSONException if "data" is absent, and the caller catches and prints that exception.
     */
    private void checkLogin(JSONObject jo) throws JSONException {

        // MyApplication.initThree runs here, after login succeeds, and before any profile value is
        // saved.
        MyApplication.initThree();
        JSONObject data = jo.getJSONObject("data");
        // Copies 17 profile fields into default preferences. optString turns a missing key into
        // "", so every key is written even when the server omits it; apply() updates memory at
        // once, so the reads below see the new values.
        SpUtils.getDefaultSharedPreferences(mActivity).edit()
                .putString("user_id", data.optString("userId"))
                .putString("ava", data.optString("avatar"))
                .putString("rong_token", data.optString("communicationToken"))
                .putString("nickName", data.optString("nickName"))
                .putString("isAuthenWaiter", data.optString("isAuthenWaiter"))
                .putString("isDeposit", data.optString("isDeposit"))
                .putString("tackNum", data.optString("tackNum"))
                .putString("waiterAmount", data.optString("waiterAmount"))
                .putString("serverNum", data.optString("serverNum"))
                .putString("mobile", data.optString("mobile"))
                .putString("mainServer", data.optString("mainServer"))
                .putString("lat", data.optString("lat"))
                .putString("lon", data.optString("lon"))
                .putString("businessHours", data.optString("businessHours"))
                .putString("selfInfo", data.optString("selfInfo"))
                .putString("proveImage", data.optString("proveImage"))
                .putString("userType", data.optString("userType"))
                .apply();
        // The push alias becomes the saved user_id; it is "" if the server sent no userId.
        JPushInterface.setAlias(mActivity, 0, SpUtils.getString(mActivity, "user_id", ""));
        // Broadcasts an event of type 14 so other subscribers can react to the completed login.
        EventBus.getDefault().post(new MessageEvent(14));
        // Routing by isAuthenWaiter: "0" opens identity verification; "3" shows a retry toast and
        // opens it too; "1" only shows a pending-review toast; any other value, including "",
        // falls into the final else branch.
        if (SpUtils.getString(mActivity, "isAuthenWaiter", "").equals("0")) {
            startActivity(new Intent(mActivity, VerifyIdActivity.class));
        } else if (SpUtils.getString(mActivity, "isAuthenWaiter", "").equals("3")) {
            MyUtils.showToast(mActivity, "认证失败，请重新认证");
            startActivity(new Intent(mActivity, VerifyIdActivity.class));
        } else if (SpUtils.getString(mActivity, "isAuthenWaiter", "").equals("1")) {
            MyUtils.showToast(mActivity, "认证审核中，请耐心等待审核");
        } else {
            if (SpUtils.getString(mActivity, "isDeposit", "").equals("1")) {
            }
        }
        // Reached on every branch, so the login screen closes whether or not verification was
        // opened.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 1 for QQ, 2 for WeChat, 3 for Weibo. onClick sets it before authorization starts, and both
     * Umeng listeners and thirdLogin read it, so one value drives the whole third-party chain.
     */
    private int loginFlag;
    /**
     * First stage of third-party login. On successful authorization it asks the same platform for
     * the user's profile and delivers the result to umAuthListener.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // The platform is chosen from loginFlag rather than from the share_media argument, and
            // the authorization map is not used.
            if (loginFlag == 1) {
                //qq授权成功
                mShareAPI.getPlatformInfo(mActivity, SHARE_MEDIA.QQ, umAuthListener);
            }
            if (loginFlag == 2) {
                //微信授权成功
                mShareAPI.getPlatformInfo(mActivity, SHARE_MEDIA.WEIXIN, umAuthListener);
            }
            if (loginFlag == 3) {
                //微博授权成功
                mShareAPI.getPlatformInfo(mActivity, SHARE_MEDIA.SINA, umAuthListener);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // Logs the throwable's message and shows it to the user; a throwable with no message
            // shows "null" after the prefix.
            MyUtils.log("授权失败:" + throwable.getMessage());
            showMessage("授权失败" + throwable.getMessage());

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            showMessage("取消授权");
        }
    };

    /**
     * Second stage of third-party login. It packs uid, name and iconurl into the [id, nickname,
     * avatar] order that thirdLogin indexes by position.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // map.toString() runs before any flag check, so a null map would throw here.
            MyUtils.log(map.toString());
            // The three flag branches build identical arrays. A key absent from the map becomes a
            // null entry in userInfo and is still passed to thirdLogin.
            if (loginFlag == 1) {
                Logger.d(map.toString());
                String openid = map.get("uid");
                String nickname = map.get("name");
                String ava = map.get("iconurl");
                String[] userInfo = new String[3];
                userInfo[0] = openid;//openid
                userInfo[1] = nickname;//nick_name
                userInfo[2] = ava;//头像
                Logger.d(userInfo);
                thirdLogin(userInfo);
            }
            if (loginFlag == 2) {
                Logger.d(map.toString());
                String openid = map.get("uid");
                String nickname = map.get("name");
                String ava = map.get("iconurl");
                String[] userInfo = new String[3];
                userInfo[0] = openid;//openid
                userInfo[1] = nickname;//nick_name
                userInfo[2] = ava;//头像
                Logger.d(userInfo);
                thirdLogin(userInfo);
            }
            if (loginFlag == 3) {
                Logger.d(map.toString());
                Set<String> strings = map.keySet();
                String openid = map.get("uid");
                String nickname = map.get("name");
                String ava = map.get("iconurl");
                String[] userInfo = new String[3];
                userInfo[0] = openid;//openid
                userInfo[1] = nickname;//nick_name
                userInfo[2] = ava;//头像
                Logger.d(userInfo);
                thirdLogin(userInfo);
                return;
            }


        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            throwable.printStackTrace();
            // Errors and cancellation at this stage show the same message, so the user cannot tell
            // them apart.
            showMessage("获取信息失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            showMessage("获取信息失败");

        }
    };


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_agree:
                // Flips the flag and swaps the checkbox image to match, so the image always
                // mirrors isAgree.
                isAgree = !isAgree;
                iv_agree.setImageResource(isAgree ? R.mipmap.checkbox_select : R.mipmap.checkbox_noselect);
                break;
            case R.id.iv_wx:
                if (!isAgree) {
                    MyUtils.showToast(mActivity, "请先认真阅读并同意《用户协议》及《隐私政策》", Gravity.CENTER);
                    return;
                }
                // The Umeng SDK is initialized only after the user has agreed, just before
                // authorization starts.
                MyApplication.initUmeng();
                loginFlag = 2;
                // Switches to the password tab, which sets pageIndex to 1 while the third-party
                // flow runs.
                selectLoginWay(1);
                mShareAPI.doOauthVerify(mActivity, SHARE_MEDIA.WEIXIN, authListener);
                break;
            case R.id.iv_qq:
                if (!isAgree) {
                    MyUtils.showToast(mActivity, "请先认真阅读并同意《用户协议》及《隐私政策》", Gravity.CENTER);
                    return;
                }
                MyApplication.initUmeng();
                loginFlag = 1;
                selectLoginWay(1);
                mShareAPI.doOauthVerify(mActivity, SHARE_MEDIA.QQ, authListener);
                break;
            case R.id.iv_wb:
                if (!isAgree) {
                    MyUtils.showToast(mActivity, "请先认真阅读并同意《用户协议》及《隐私政策》", Gravity.CENTER);
                    return;
                }
                MyApplication.initUmeng();
                loginFlag = 3;
                selectLoginWay(1);
                mShareAPI.doOauthVerify(mActivity, SHARE_MEDIA.SINA, authListener);
                break;
            case R.id.ll_login_face:
                selectLoginWay(0);
                break;
            case R.id.ll_login_pwd:
                selectLoginWay(1);
                break;
            case R.id.ll_login_tel:
                selectLoginWay(2);
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(mActivity, ForgetPwdActivity.class));
                break;
            // Three separate views open the same registration screen; selectLoginWay decides which
            // of them are visible.
            case R.id.iv_right_arrow:
            case R.id.tv_new_register:
            case R.id.tv_register_right_now:
                //立即注册
                startActivity(new Intent(mActivity, RegisterActivity.class));
                break;
            case R.id.tv_get_code:
                // Validation only checks that the value is non-empty, starts with "1" and is 11
                // characters long. For example, "12345678901" passes and "1234567890" (10 chars)
                // fails; digits are not checked.
                String phone = et_phone2.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    MyUtils.showToast(mActivity, "请输入手机号");
                    return;
                }
                if (!phone.startsWith("1") || phone.length() != 11) {
                    MyUtils.showToast(mActivity, "请输入正确的手机号");
                    return;
                }
                // Sending the code is a two-step chain: fixMobile's response data becomes the
                // number passed to getCode.
                fixMobile(phone);
                break;
            case R.id.tv_login:
                // Any exception thrown in the branches below is caught and printed, so the button
                // simply does nothing visible.
                try {
                    if (!isAgree) {
                        MyUtils.showToast(mActivity, "请先认真阅读并同意《用户协议》及《隐私政策》", Gravity.CENTER);
                        return;
                    }
                    // Password mode: checks et_phone with the same prefix and length rule as above
                    // and requires a non-blank password.
                    if (pageIndex == 1) {
                        String phone1 = et_phone.getText().toString().trim();
                        if (TextUtils.isEmpty(phone1)) {
                            MyUtils.showToast(mActivity, "请输入手机号");
                            return;
                        }
                        if (!phone1.startsWith("1") || phone1.length() != 11) {
                            MyUtils.showToast(mActivity, "请输入正确的手机号");
                            return;
                        }
                        if (TextUtils.isEmpty(et_pwd.getText().toString().trim())) {
                            MyUtils.showToast(mActivity, "请输入密码");
                            return;
                        }
                        login(phone1);
                    } else if (pageIndex == 2) {
                        String phone2 = et_phone2.getText().toString().trim();
                        if (TextUtils.isEmpty(phone2)) {
                            MyUtils.showToast(mActivity, "请输入手机号");
                            return;
                        }
                        if (!phone2.startsWith("1") || phone2.length() != 11) {
                            MyUtils.showToast(mActivity, "请输入正确的手机号");
                            return;
                        }
                        // codeMobile is set only by a successful getCode, so SMS login is refused
                        // until a code has actually been sent.
                        if (TextUtils.isEmpty(codeMobile)) {
                            MyUtils.showToast(mActivity, "请先获取手机验证码");
                            return;
                        }
                        if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
                            MyUtils.showToast(mActivity, "请输入手机验证码");
                            return;
                        }
                        login(phone2);
                    } else if (pageIndex == 0) {
                        selectOnePic();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Posts the typed number with useType UPDATE and, on code 100, forwards the response's "data"
     * string to getCode. optString yields "" when data is absent, and that "" is what getCode
     * would then send.
     */
    private void fixMobile(String mobile) {
        Request<String> request = NoHttp.createStringRequest(Api.getMobile, RequestMethod.POST);
        request.add("mobile", mobile);
        request.add("useType", "UPDATE");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getInt("code") == 100) {
                        String data = jo.optString("data");
                        getCode(data);
                    } else {
                        MyUtils.showToast(mActivity, jo.optString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Sends the number produced by fixMobile. On success it records that number in codeMobile and
     * starts the countdown; any other code shows the server's message and leaves the countdown
     * idle.
     */
    private void getCode(String mobile) {
        Request<String> request = NoHttp.createStringRequest(Api.getSmsCode, RequestMethod.POST);
        request.add("mobile", mobile);
        request.add("useType", "UPDATE");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getInt("code") == 100) {
                        codeMobile = mobile;
                        timeUtils.start();
                    } else {
                        MyUtils.showToast(mActivity, jo.optString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * The request body depends on pageIndex. In mode 2 it sends the given mobile with the SMS code
     * as password and accountType MOBILE. In mode 1 it ignores the parameter, re-reads et_phone
     * and sends USERNAME. In any other mode it adds no fields.
     */
    private void login(String mobile) {
        Request<String> request = NoHttp.createStringRequest(Api.login, RequestMethod.POST);
        if (pageIndex == 2) {
            request.add("username", mobile);
            request.add("password", et_code.getText().toString().trim());
            request.add("accountType", "MOBILE");
        } else if (pageIndex == 1) {
            request.add("username", et_phone.getText().toString().trim());
            request.add("password", et_pwd.getText().toString().trim());
            request.add("accountType", "USERNAME");
        }

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // On success the token is saved as access_TOKEN and the flow continues in
                    // getUserInfo; the password and SMS paths share this handler.
                    if (jo.getInt("code") == 100) {
                        JSONObject data = jo.getJSONObject("data");
                        String token = data.optString("access_token");
                        SpUtils.putData(mActivity, "access_TOKEN", token);
                        //获取用户信息
                        getUserInfo();
                    } else {
                        MyUtils.showToast(mActivity, jo.optString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Shared final step for all login paths. It stores userId before checking isLogin. "0" treats
     * the account as disabled, "1" completes the login through checkLogin, and any other value
     * does nothing.
     */
    private void getUserInfo() {
        Request<String> request = NoHttp.createStringRequest(Api.userInfo, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                MyUtils.log("登录获取信息");
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getInt("code") == 100) {
                        JSONObject data = jo.getJSONObject("data");
                        String isLogin = data.optString("isLogin");
                        String userId = data.optString("userId");
                        SpUtils.putData(mActivity, "user_id", userId);
                        if (isLogin.equals("0")) {
                            // Clearing the default preferences also removes the user_id written a
                            // few lines above, so a disabled account leaves no saved profile
                            // behind.
                            SpUtils.getDefaultSharedPreferences(mActivity).edit().clear().apply();
                            //禁用了，不能登录
                            if (TextUtils.isEmpty(quickDesc)) {
                                getDesc();
                            } else {
                                new JustNoticeDialog(mActivity, quickDesc, (index, args) -> {
                                    // Tapping the dialog passes the notice text itself to
                                    // callPhone.
                                    AtyUtils.callPhone(mActivity, quickDesc);
                                }).showDialog();
                            }
                        } else if (isLogin.equals("1")) {
                            MyUtils.showToast(mActivity, "登录成功");
                            checkLogin(jo);
                        }

                    } else {
                        MyUtils.showToast(mActivity, jo.optString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Requests the parameter with flag "21". On code 100 it caches parValue in quickDesc and shows
     * the disabled-account dialog; any other code is ignored without a message.
     */
    private void getDesc() {
        Request<String> request = NoHttp.createStringRequest(Api.getPar, RequestMethod.POST);
        request.add("flag", "21");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getInt("code") == 100) {
                        JSONObject result = jo.getJSONObject("data");
                        quickDesc = result.optString("parValue");
                        new JustNoticeDialog(mActivity, quickDesc, new DialogCallback() {
                            @Override
                            public void onCallBack(int index, Object... args) {
                                AtyUtils.callPhone(mActivity, quickDesc);
                            }
                        }).showDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }

    /**
     * Updates pageIndex and every tab-dependent view together. For example, index 2 shows way_3,
     * makes the tel tab black at 17sp with its line shown, greys the other two tabs to #666666 at
     * 15sp and sets the button to the login label.
     */
    private void selectLoginWay(int index) {
        pageIndex = index;
        // way_1 is hidden with INVISIBLE while the other panels use GONE, so the face panel still
        // takes up layout space when another mode is active.
        ll_login_way_1.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
        ll_login_way_2.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        ll_login_way_3.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
        tv_face_text.setTextColor(index == 0 ? Color.BLACK : Color.parseColor("#666666"));
        tv_face_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, index == 0 ? 17 : 15);
        tv_face_line.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        tv_pwd_text.setTextColor(index == 1 ? Color.BLACK : Color.parseColor("#666666"));
        tv_pwd_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, index == 1 ? 17 : 15);
        tv_pwd_line.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        tv_tel_text.setTextColor(index == 2 ? Color.BLACK : Color.parseColor("#666666"));
        tv_tel_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, index == 2 ? 17 : 15);
        tv_tel_line.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
        // Only face mode relabels the login button; the password and SMS modes share the same
        // label.
        tv_login.setText(index == 0 ? "点击识别" : "立即登录");
        // Face mode shows the tv_new_register link with its arrow; the other modes show
        // tv_no_account and tv_register_right_now instead.
        tv_new_register.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        iv_right_arrow.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        tv_no_account.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
        tv_register_right_now.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 第三方登录
     */
    private void thirdLogin(String[] userInfo) {
        // Uses the same login endpoint as password login. The platform is encoded in accountType,
        // and any loginFlag other than 1 or 2 is sent as WEIBO.
        Request<String> request = NoHttp.createStringRequest(Api.login, RequestMethod.POST);
        request.add("username", userInfo[0]);
        request.add("password", "123456");//默认密码
        if (loginFlag == 1) {
            request.add("accountType", "QQ");
        } else if (loginFlag == 2) {
            request.add("accountType", "WEIXIN");
        } else {
            request.add("accountType", "WEIBO");
        }
        request.add("avatar", userInfo[2]);
        request.add("nickName", userInfo[1]);
        // These keys are written for all three platforms, not only WeChat, and they are stored
        // before the request's outcome is known.
        SpUtils.putData(mActivity, "weixin_openid", userInfo[0]);
        SpUtils.putData(mActivity, "weixin_name", userInfo[1]);
        SpUtils.putData(mActivity, "weixin_ava", userInfo[2]);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getInt("code") == 100) {
                        JSONObject data = jo.getJSONObject("data");
                        String token = data.optString("access_token");
                        // The token is kept under temp_TOKEN, not access_TOKEN, until checkBind or
                        // the bind screen confirms a phone number.
                        SpUtils.putData(mActivity, "temp_TOKEN", token);
                        //检查是否绑定手机号
                        checkBind();
                    } else {
                        MyUtils.showToast(mActivity, jo.optString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Sends the temporary token as the Authorization header. isBind "1" promotes it to
     * access_TOKEN and loads the user; any other value opens BindTelephoneActivity with request
     * code 17, whose result onActivityResult handles.
     */
    private void checkBind() {
        Request<String> request = NoHttp.createStringRequest(Api.verifyMobile, RequestMethod.POST);
        request.addHeader("Authorization", SpUtils.getString(mActivity, "temp_TOKEN", ""));
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getInt("code") == 100) {
                        JSONObject data = jo.getJSONObject("data");
                        String isBind = data.optString("isBind");
                        if (isBind.equals("1")) {
                            SpUtils.putData(mActivity, "access_TOKEN", SpUtils.getString(mActivity, "temp_TOKEN", ""));
                            //已绑定手机号
                            getUserInfo();
                        } else {
                            //去绑定手机号
                            startActivityForResult(new Intent(mActivity, BindTelephoneActivity.class), 17);
                        }


                    } else {
                        MyUtils.showToast(mActivity, jo.optString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 17 with any non-null data counts as a completed bind; resultCode is not checked
        // here. The temporary token is then promoted exactly as in checkBind.
        if (requestCode == 17 && data != null) {//绑定电话成功
            SpUtils.putData(mActivity, "access_TOKEN", SpUtils.getString(mActivity, "temp_TOKEN", ""));
            getUserInfo();
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK) {//刷脸登录
            // Takes the first picked item and prefers its real path, falling back to getPath()
            // when the real path is empty.
            LocalMedia face = PictureSelector.obtainMultipleResult(data).get(0);
            uploadImage(TextUtils.isEmpty(face.getRealPath()) ? face.getPath() : face.getRealPath());
        } else {
            if (requestCode == 29 && data != null) {
                String mobile = data.getStringExtra("mobile");
                String pwd = data.getStringExtra("pwd");
            }
            // Every other result, including request 29, is forwarded to UMShareAPI so the Umeng
            // SDK can finish the authorizations started from onClick and call authListener.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreateThisActivity and runs before super.onDestroy.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Assigned in initViews along with the other views.
     */
    private ImageView iv_face_pic;
}
