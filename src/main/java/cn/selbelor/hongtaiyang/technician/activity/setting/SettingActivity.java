/*
 * Builds the settings screen, where every row and the message switch send their taps to one
 * onClick switch. initViews binds the views and listeners, and initData then fills them, so
 * initViews has to run first because initData writes to fields it assigns. initData also posts a
 * parameter request whose reply fills contactNumber, which the contact row needs before it does
 * anything. The version check runs in order through checkPermission, onRequestPermissionsResult
 * and checkVersion. Logout and account cancellation share the same local teardown: preferences,
 * the user id and the push alias.
 */
package cn.selbelor.hongtaiyang.technician.activity.setting;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;
import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.MainActivity;
import cn.selbelor.hongtaiyang.technician.activity.login.LoginActivity;
import cn.selbelor.hongtaiyang.technician.activity.login.RegistProtocolActivity;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;
import cn.selbelor.hongtaiyang.technician.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.technician.dialog.WaitDialog;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.AtyUtils;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;
import cn.selbelor.hongtaiyang.technician.utils.verison.NewestVersionDialog;
import cn.selbelor.hongtaiyang.technician.utils.verison.VersionUpdateDialog;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Mirrors the stored "system_message_switch" preference; its state is written back on every
     * click.
     */
    private Switch systemMessageSwitch;
    private TextView tv_version_name;
    private TextView tv_cache_size;
    private TextView tv_contact_us;
    /**
     * Stays null until the parameter request returns code 100, so the contact row has to check it
     * before dialing.
     */
    private String contactNumber;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_setting);
        setTitlePadding();
        setTitleText("设置");
    }

    @Override
    public void initViews() {
        findViewById(R.id.mine_system_layout).setOnClickListener(this);
        findViewById(R.id.mine_recommendation_layout).setOnClickListener(this);
        systemMessageSwitch = findViewById(R.id.mine_setting_switch);
        systemMessageSwitch.setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.ll_clear_cache).setOnClickListener(this);
        findViewById(R.id.ll_check_version).setOnClickListener(this);
        findViewById(R.id.ll_contact_us).setOnClickListener(this);
        findViewById(R.id.ll_private_protocol).setOnClickListener(this);
        findViewById(R.id.ll_user_protocol).setOnClickListener(this);
        findViewById(R.id.ll_logout_account).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
        tv_cache_size = findViewById(R.id.tv_cache_size);
        tv_contact_us = findViewById(R.id.tv_contact_us);
        tv_version_name = findViewById(R.id.tv_version_name);

        // With no stored access token, the logout text, its separator line and the account-cancel
        // row are hidden, so those two actions can only be reached while a token exists.
        if(TextUtils.isEmpty(SpUtils.getString(mActivity, "access_TOKEN", ""))) {
            findViewById(R.id.tv_logout).setVisibility(View.GONE);
            findViewById(R.id.line).setVisibility(View.GONE);
            findViewById(R.id.ll_logout_account).setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // Passes true as the fallback, so the switch shows on when the key has never been saved;
        // the result is cast straight to boolean.
        boolean isChecked = (boolean) SpUtils.getData(this, "system_message_switch", true);
        systemMessageSwitch.setChecked(isChecked);
        // Both values share one try block, so if reading the cache size throws, the version label
        // is also left unset. A version name of "1.2.3" is shown as "V1.2.3".
        try {
            String cacheSize = AtyUtils.getTotalCacheSize(mActivity);
            tv_cache_size.setText(cacheSize);
            String versionName = AtyUtils.getVersionName(mActivity);
            tv_version_name.setText("V" + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Asks the server for parameter flag 3. On code 100, data.parValue becomes contactNumber
        // and is shown in the contact row. Any other code toasts the server's message, and JSON
        // errors are only printed.
        Request<String> request = NoHttp.createStringRequest(Api.getPar, RequestMethod.POST);
        request.add("flag", 3);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getInt("code") == 100) {
                    JSONObject obj1 = object.getJSONObject("data");
                    contactNumber = obj1.optString("parValue");
                    tv_contact_us.setText(contactNumber);
                } else {
                    MyUtils.showToast(mActivity, object.optString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            }

            @Override
            public void onFailed(int what, Response response) {
                // Logs the response code and exception, then shows a generic network toast;
                // contactNumber stays unset.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_system_layout://系统消息
                openNotificationSettingsForApp(this);
                break;
            // A Switch toggles itself before its click listener runs, so isChecked() below already
            // holds the new position. The non-cancelable wait dialog is closed by a Timer after
            // 2000 ms, and the preference is saved right away rather than when the dialog closes.
            case R.id.mine_setting_switch:
                final Dialog mdialog = new WaitDialog(this);
                mdialog.setCancelable(false);

                //等待提示 dialog
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mdialog.dismiss();
                    }
                }, 2000L);

                mdialog.show();
                //本地应用设置保存
                SpUtils.putData(this, "system_message_switch", systemMessageSwitch.isChecked());
                break;
            case R.id.mine_recommendation_layout://内容推荐
                startActivity(new Intent(mActivity,ContentRecommendationActivity.class));
                break;
            case R.id.ll_feedback://意见反馈
                // Feedback opens only when checkLogin returns true.
                if(!checkLogin())return;
                startActivity(new Intent(mActivity, FeedbackListActivity.class));
                break;
            case R.id.ll_check_version://版本更新
                checkPermission();
                break;
            case R.id.tv_logout://退出
                if(!checkLogin())return;
                // Only pos 1 acts, as the confirmation. It clears the default preferences and
                // SpUtils data, sets MyApplication.uId to "0", removes the push alias and then
                // sets it empty, moves the main screen to fragment 0, opens LoginActivity and
                // closes this screen.
                new Sure2DeleteDialog(mActivity,"确定退出该帐号？", new DialogCallback() {
                    @Override
                    public void onCallBack(int pos, Object... values) {
                        if(pos == 1){
                            SharedPreferences shared = SpUtils.getDefaultSharedPreferences(MyUtils.getContext());
                            shared.edit().clear().commit();
                            shared.edit().clear().apply();

                            SpUtils.clearData(mActivity);
                            MyApplication.uId = "0";
                            JPushInterface.deleteAlias(mActivity, 0);
                            JPushInterface.setAlias(mActivity, 0, "");
                            MainActivity.activity.toOrtherFragment(0);

                            startActivity(new Intent(mActivity, LoginActivity.class));
                            finish();
                        }
                    }
                }).showDialog();
                break;
            case R.id.ll_clear_cache://清除缓存
                clearCache();
                break;
            case R.id.ll_contact_us://联系我们
                // contactNumber is filled only after the parameter request succeeds with code 100. Until
                // then, tapping does nothing.
                if(TextUtils.isEmpty(contactNumber))return;
                AtyUtils.callPhone(mActivity,contactNumber);
                break;
            case R.id.ll_private_protocol://隐私协议
                // Flag 2 opens the privacy text and flag 1 opens the user agreement; both pass
                // agree as false.
                startActivity(new Intent(mActivity, RegistProtocolActivity.class)
                        .putExtra("flag",2)
                        .putExtra("agree",false));
                break;
            case R.id.ll_user_protocol://用户协议
                startActivity(new Intent(mActivity, RegistProtocolActivity.class)
                        .putExtra("flag",1)
                        .putExtra("agree",false));
                break;
            case R.id.ll_logout_account://注销账号
                // Runs the same local teardown as logout but only finishes afterwards, without
                // starting LoginActivity. The row is gated by the token check in initViews rather
                // than by checkLogin.
                new Sure2DeleteDialog(mActivity,"确定注销该帐号？", new DialogCallback() {
                    @Override
                    public void onCallBack(int pos, Object... values) {
                        if(pos == 1){
                            SharedPreferences shared = SpUtils.getDefaultSharedPreferences(MyUtils.getContext());
                            shared.edit().clear().commit();
                            shared.edit().clear().apply();

                            SpUtils.clearData(mActivity);
                            MyApplication.uId = "0";
                            JPushInterface.deleteAlias(mActivity, 0);
                            JPushInterface.setAlias(mActivity, 0, "");
                            MainActivity.activity.toOrtherFragment(0);

                            finish();
                        }
                    }
                }).showDialog();
                break;
        }
    }

    /**
     * Opens the system notification settings for this app. The package is sent under both the
     * "app_package" and "app_uid" extras and the standard EXTRA_APP_PACKAGE key, so settings
     * screens that read either set of keys find this app.
     */
    public void openNotificationSettingsForApp(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("app_package", context.getPackageName());
        intent.putExtra("app_uid", context.getApplicationInfo().uid);
        intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        context.startActivity(intent);
    }

    //申请权限
    private void checkPermission() {
        // Goes straight to checkVersion only when both storage permissions are already granted.
        // Otherwise it requests permissionList2 with request code 12, and the answer arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
            checkVersion();
        } else {
            ActivityCompat.requestPermissions(mActivity, permissionList2, 12);
        }
    }

    //获取权限返回值
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 12 leads to checkVersion whatever grantResults contain, so the version check still
        // runs after a denial.
        if (requestCode == 12) {
            checkVersion();
        }
    }

    private void checkVersion() {
        Request<String> request = NoHttp.createStringRequest(Api.get_version, RequestMethod.POST);
        // Sends the fixed verCode value; the reply's data object must hold verUrl, verNum,
        // verContent and forceUpdate, or getString throws into the catch below.
        request.add("verCode", "androidWaiter");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 100) {
                        JSONObject obj1 = object.getJSONObject("data");
                        String verUrl = obj1.getString("verUrl");
                        String verNum = obj1.getString("verNum");
                        String verContent = obj1.getString("verContent");
                        // Only the exact string "1" marks a forced update; any other value is
                        // treated as optional.
                        boolean isForceUpdate = obj1.getString("forceUpdate").equals("1");
                        if(!verUrl.startsWith("http")){
                            verUrl = Api.IP + verUrl;
                        }
                        // Compares the local version code with verNum parsed as a float. With
                        // local 5, a verNum of "6" shows the update dialog, while "5" or "4" shows
                        // the already-newest dialog. A verNum that is not numeric throws and is
                        // only printed.
                        if (MyUtils.getVersionCode(mActivity) < Float.parseFloat(verNum)) {
                            new VersionUpdateDialog(mActivity, verContent, verUrl, isForceUpdate).showDialog();
                        } else {
                            new NewestVersionDialog(mActivity, verNum, verUrl, false, verContent).setCallBack(new DialogCallback() {
                                @Override
                                public void onCallBack(int pos, Object... values) {
                                    // Closes the settings screen whatever pos the newest-version
                                    // dialog reports.
                                    finish();
                                }
                            }).show();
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
                // Logs the failure and shows the generic network toast; no version dialog appears.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }


    //清除缓存
    public void clearCache() {
        try {
            // Treats the exact string "0.0Byte" from getTotalCacheSize as an empty cache. If the
            // cache is already empty, only the success message is shown. Otherwise it clears and
            // measures again; the label and the centered toast are updated only when the new
            // reading is "0.0Byte", so a partial clear shows nothing and leaves the old size on
            // screen.
            if (TextUtils.equals(AtyUtils.getTotalCacheSize(this), "0.0Byte")) {
                AtyUtils.showShort(mActivity, "清除缓存成功~", true);
            } else {
                AtyUtils.clearAllCache(mActivity);
                if (TextUtils.equals(AtyUtils.getTotalCacheSize(this), "0.0Byte")) {
                    tv_cache_size.setText(AtyUtils.getTotalCacheSize(this));
                    Toast toast = Toast.makeText(mActivity, "清除缓存成功~", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        } catch (Exception e) {
            // Errors from measuring or clearing are only printed, and the cache label keeps its
            // previous text.
            e.printStackTrace();
        }
    }

}
