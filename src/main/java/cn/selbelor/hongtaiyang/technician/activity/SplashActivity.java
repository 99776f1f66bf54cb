/*
 * Decides how the app starts, then hands over to MainActivity. initData shows a rule dialog when
 * no agreement value is stored; only its confirm button then runs go() and broadcasts an "agree"
 * event, while a stored value runs go() at once. go() starts a one-second counter and schedules
 * gotoMainActivity on the application handler a second later. gotoMainActivity is guarded so that,
 * however often it is scheduled, it calls MyApplication.initThree, opens MainActivity with any id
 * and type from the launch intent, and finishes this screen only once.
 */
package cn.selbelor.hongtaiyang.technician.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;
import cn.selbelor.hongtaiyang.technician.dialog.PermissonNoticeDialog;
import cn.selbelor.hongtaiyang.technician.dialog.RuleDialog;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.utils.TimeCounterUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity {
    private static final Long DELAY_TIME = 3000L;
    private static final String TAG = "DDS";
    /**
     * Request code that onRequestPermissionsResult matches to recognize the permission request
     * started from checkPer.
     */
    public static final int ACTION_REQUEST_PERMISSIONS = 10;
    /**
     * Set on the first call to gotoMainActivity so later calls return early.
     */
    private boolean isGo;
    private final String[] permissionList = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private TimeCounterUtils time;
    private int mAuthCount;
    private AlertDialog mDialog;

    @Override
    public void initViews() {
    }

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    public boolean isDark() {
        return false;
    }

    @Override
    public void initData() {
        // The agreement value lives in its own preference file under a key of the same name. An
        // empty or absent value means the rule dialog must be shown.
        SharedPreferences preferences = MyApplication.mApplication.getSharedPreferences("notice_protocol", MODE_PRIVATE);

        String notice_protocol = preferences.getString("notice_protocol", "");
        if (TextUtils.isEmpty(notice_protocol)) {
            RuleDialog dialog = new RuleDialog(this, R.style.rule_dialog);
            dialog.setDialogViewListener(new RuleDialog.DialogViewListener() {
                @Override
                public void onSureClick() {
                    // Navigation is only scheduled from here, so leaving the splash screen waits
                    // for the user's confirmation.
                    go();
                    EventBus.getDefault().post("agree");
                }
            });
            dialog.show();
        } else {
            go();
        }

    }

    private void checkPer() {
        // Bitwise AND over all permissions: check stays 1 only if every one is granted. With seven
        // of the eight granted, the denied one turns it to 0.
        int check = 1;
        for (String per : permissionList) {
            check &= ContextCompat.checkSelfPermission(mActivity, per) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
        }
        if (check != 1) {
            new PermissonNoticeDialog(mActivity, "1、访问手机存储空间：App内需要访问手机存储空间，以对App内数据进行缓存，以获得更流畅的用户体验。\n" +
                    "2、定位权限：App需要访问您的位置，用来选择服务地址。", new DialogCallback() {
                @Override
                public void onCallBack(int code, Object... msg) {
                    // Only code 1 from the notice dialog leads to the system permission request;
                    // any other code does nothing here.
                    if (code == 1) {
                        ActivityCompat.requestPermissions(mActivity, permissionList, ACTION_REQUEST_PERMISSIONS);
                    }
                }
            }).showDialog();
        } else {
            //存在权限
            go();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ACTION_REQUEST_PERMISSIONS) {
            //验证是否许可权限
            int check = 1;
            // Same AND fold over the results. An empty result array, as with a cancelled request,
            // leaves check at 1 and shows no warning.
            for (int a : grantResults) {
                check &= a == PackageManager.PERMISSION_GRANTED ? 1 : 0;
            }
            if (check != 1) {
                Toast.makeText(mActivity, "权限未开启，可能造成部分功能无法使用！", Toast.LENGTH_SHORT).show();
            }
            // Startup continues whether or not permissions were granted; a denial only adds the
            // warning toast.
            go();
        }
    }

    private void go() {
        time = new TimeCounterUtils(mActivity, 1000L, 1000L, null);
        time.start();
        // gotoMainActivity runs one second later on the application-wide handler.
        MyApplication.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoMainActivity();

            }
        }, 1000L);
    }

    /**
     * 跳转到mainActivity界面
     */
    synchronized private void gotoMainActivity() {
        // The synchronized modifier plus this flag make the hand-off happen at most once, even if
        // go() was triggered more than once.
        if (isGo) {
            return;
        }
        isGo = true;
        MyApplication.initThree();
        SharedPreferences preferences = getSharedPreferences("FIRSTOPEN_KEY_SP2", MODE_PRIVATE);
        preferences.getString("something", "");
        Intent intent1 = getIntent();
        String id = intent1.getStringExtra("id");
        int type = intent1.getIntExtra("type", 0);
        Intent intent = new Intent(mActivity, MainActivity.class);
        // id and type are forwarded together and only when id is non-empty. type defaults to 0
        // when the launch intent lacks it.
        if (!TextUtils.isEmpty(id)) {
            intent.putExtra("id", id);
            intent.putExtra("type", type);
        }
        startActivity(intent);
        // Finishing removes the splash screen, so pressing back in MainActivity does not return to
        // it.
        finish();
    }
}
