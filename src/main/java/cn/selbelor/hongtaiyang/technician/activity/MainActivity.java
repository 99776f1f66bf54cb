/*
 * Hosts the home screen's three tabs, swapping their fragments in one container, and runs
 * background work tied to this screen's lifetime. On creation it asks the server for the latest
 * app version and shows an update dialog once storage permission is granted. It listens for
 * EventBus events that open order or message screens or log out, and tags push messages with the
 * stored user id. initData starts a location loop: a successful fix is uploaded and a handler
 * message schedules the next lookup a minute later, until onDestroy removes that message. A
 * countdown handler ticks order timers each second, alerting at 300 seconds left and playing a
 * sound at zero.
 */
package cn.selbelor.hongtaiyang.technician.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;
import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.msg.MsgListActivity;
import cn.selbelor.hongtaiyang.technician.activity.order.ServiceOrderDetailActivity;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;
import cn.selbelor.hongtaiyang.technician.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.domain.OrderItem;
import cn.selbelor.hongtaiyang.technician.fragment.Fragment1;
import cn.selbelor.hongtaiyang.technician.fragment.Fragment2;
import cn.selbelor.hongtaiyang.technician.fragment.Fragment3;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.AtyUtils;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;
import cn.selbelor.hongtaiyang.technician.utils.verison.VersionUpdateDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.utils.DemoUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Created at field initialisation. The tab fragments are kept in this manager under the tags
     * "0", "1" and "2".
     */
    private FragmentManager fm = getSupportFragmentManager();

    private LinearLayout ll_tab1;
    private LinearLayout ll_tab2;
    private LinearLayout ll_tab3;
    private ImageView iv_tab1;
    private ImageView iv_tab2;
    private ImageView iv_tab3;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;

    /**
     * Badge on the third tab: setPos moves it once after layout, and setRedRound4 sets its text
     * and visibility.
     */
    private TextView tv_oval_count3;

    /**
     * Any message starts a new location lookup. commitLatLng posts what 1 with a 60000 ms delay,
     * and onDestroy removes what 1 and destroys the location client so no lookup runs after the
     * activity is gone.
     */
    private Handler locationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getLocation();
        }
    };
    private boolean isFocused;
    public boolean isLoginChat;
    /**
     * Set to this instance in onCreateThisActivity and reset to null in onDestroy, so any reader
     * must expect null once the screen is gone.
     */
    public static MainActivity activity;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Only a non-null result with error code 0 overwrites the coordinates, city and
            // province shared through MyApplication.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                MyApplication.latitude = aMapLocation.getLatitude();
                MyApplication.longitude = aMapLocation.getLongitude();
                MyApplication.city = aMapLocation.getCity();
                MyApplication.proName = aMapLocation.getProvince();


                // The fix is reported only after a successful lookup. commitLatLng schedules the
                // next lookup once the upload answers, so this call keeps the periodic reporting
                // going.
                commitLatLng();
                mLocationClient.stopLocation();

            } else {
                // On a failed lookup the coordinates keep their previous values and only city and
                // province get a fixed fallback. No upload runs here, so the one-minute loop is
                // not rescheduled from this branch.
                MyApplication.city = "深圳";
                MyApplication.proName = "深圳";
                mLocationClient.stopLocation();
            }
        }
    };
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Index of the selected tab, 0 to 2. onClick compares against it to ignore taps on the tab
     * already shown. setTabSelection does not change it, but toOrtherFragment does.
     */
    public int which = 0;
    private int selectTextColor = Color.parseColor("#27B28B");
    public Fragment3 fragmentThird;
    private Fragment2 fragmentSecond;
    BroadcastReceiver receiver;
    /**
     * These three fields hold the last version answer, so onRequestPermissionsResult can show the
     * dialog after the permission prompt without asking the server again.
     */
    private boolean forceUpdate;
    private String updatePath;
    private String updateContent;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_main);
        activity = this;
        tv_oval_count3 = (TextView) findViewById(R.id.tv_oval_count3);
        setPos();
        // Writes the same fixed value under key isfist every time this screen is created.
        SharedPreferences preferences = getSharedPreferences("FIRSTOPEN_KEY_SP2", MODE_PRIVATE);
        preferences.edit().putString("isfist", "123").commit();
        checkUpdate();
        // Registration is paired with the unregister call in onDestroy. onEvent receives nothing
        // before this line runs.
        EventBus.getDefault().register(this);

        // The push alias is set only when a user id is stored, using sequence 0.
        if (!TextUtils.isEmpty(SpUtils.getString(mActivity, "user_id",""))){
            JPushInterface.setAlias(mActivity, 0, SpUtils.getString(mActivity, "user_id",""));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Events arrive on the main thread. Types 12, 40, 26 and 29 open the order detail screen
        // with event.content as the order id. Type 30 does nothing. Type 91 shows a toast and
        // calls logout(false). Type 50 opens the message list with sys set to 1. Type 14 also
        // calls initData on the first tab's fragment.
        if (event.type == 14) {
            checkDown();
            fragmentFirst.initData();
        } else if (event.type == 100) {
            stopDown();
        } else if (event.type == 12 || event.type == 40) {
            startActivity(new Intent(mActivity, ServiceOrderDetailActivity.class).putExtra("id", event.content));
        } else if (event.type == 26 || event.type == 29) {
            startActivity(new Intent(mActivity, ServiceOrderDetailActivity.class).putExtra("id", event.content));
        } else if (event.type == 19) {
            checkDown();
        } else if (event.type == 30) {

        } else if (event.type == 91) {
            MyUtils.showToast(mActivity, "登录失效，请重新登录", Gravity.CENTER);
            logout(false);
        } else if (event.type == 50) {//站内消息（系统）
            startActivity(new Intent(mActivity, MsgListActivity.class).putExtra("sys", 1));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs once after the first layout pass, because the listener removes itself. It sets the
     * badge's right margin to a twelfth of the window width, so a 1080 px wide window gives 90 px.
     * The cast requires the badge's parent to be a RelativeLayout.
     */
    private void setPos() {
        tv_oval_count3.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                tv_oval_count3.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_oval_count3.getLayoutParams();
                params.rightMargin = MyUtils.getWindowWidth(MainActivity.this)/12;
                tv_oval_count3.setLayoutParams(params);
            }
        });
    }

    /**
     * Zero or negative counts become 0 and hide the badge. Counts above 99 show "99+", so 150
     * shows "99+" and 7 shows "7". The clamped count goes to DemoUtils.show, and the unclamped
     * value goes to setOvalPadding.
     */
    public void setRedRound4(int count) {
        count = count < 1 ? 0 : count;
        DemoUtils.show(mActivity, count);
        if (count != 0) {
            tv_oval_count3.setVisibility(View.VISIBLE);
            if (count > 99) {
                tv_oval_count3.setText("99+");
                AtyUtils.setOvalPadding(mActivity, tv_oval_count3, count);

            } else {
                tv_oval_count3.setText(count + "");
                AtyUtils.setOvalPadding(mActivity, tv_oval_count3, count);

            }
        } else {
            tv_oval_count3.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a fixed verCode. Any JSON or number-parse error is printed and no dialog appears. A
     * network failure only logs the error and shows a toast.
     */
    private void checkUpdate() {
        Request<String> request = NoHttp.createStringRequest(Api.get_version, RequestMethod.POST);

        request.add("verCode", "androidWaiter");

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject jsondata = jsonObject.getJSONObject("data");
                        String verUrl = jsondata.getString("verUrl");
                        String verNum = jsondata.getString("verNum");
                        String verContent = jsondata.getString("verContent");
                        // Only the exact string "1" means a forced update; every other value gives
                        // false.
                        boolean b = jsondata.getString("forceUpdate").equals("1");
                        if (!verUrl.startsWith("http")) {
                            // A relative URL gets Api.IP in front of it, while absolute http or
                            // https URLs are used as they are.
                            verUrl = Api.IP + verUrl;
                        }
                        updateContent = verContent;
                        updatePath = verUrl;
                        forceUpdate = b;
                        // verNum is parsed as a float and compared with the installed version
                        // code. For example, installed 12 and verNum "13" gives 12 < 13.0, so the
                        // update flow starts. A server answer that is not newer only stores the
                        // fields.
                        if (MyUtils.getVersionCode(mActivity) < Float.parseFloat(verNum))
                            checkPermission(verContent, verUrl, b);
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
     * The dialog opens at once only if both read and write storage are already granted. Otherwise
     * permissionList2 is requested with code 12, and the dialog is deferred to
     * onRequestPermissionsResult.
     */
    private void checkPermission(String verContent, String verUrl, boolean b) {
        //验证是否许可权限
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            VersionUpdateDialog dialog = new VersionUpdateDialog(mActivity, verContent, verUrl, b);
            dialog.showDialog();
        } else {
            ActivityCompat.requestPermissions(mActivity, permissionList2, 12);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 12 pairs with checkPermission. The dialog uses the values saved in checkUpdate.
        if (requestCode == 12 && grantResults.length == permissionList2.length) {
            VersionUpdateDialog dialog = new VersionUpdateDialog(mActivity, updateContent, updatePath, forceUpdate);
            dialog.showDialog();
        }
    }


    @Override
    public void initViews() {
        ll_tab1 = (LinearLayout) findViewById(R.id.ll_tab1);
        ll_tab2 = (LinearLayout) findViewById(R.id.ll_tab2);
        ll_tab3 = (LinearLayout) findViewById(R.id.ll_tab3);
        iv_tab1 = (ImageView) findViewById(R.id.iv_tab1);
        iv_tab2 = (ImageView) findViewById(R.id.iv_tab2);
        iv_tab3 = (ImageView) findViewById(R.id.iv_tab3);
        tv1 = (TextView) findViewById(R.id.tv_tab1);
        tv2 = (TextView) findViewById(R.id.tv_tab2);
        tv3 = (TextView) findViewById(R.id.tv_tab3);

        ll_tab1.setOnClickListener(this);
        ll_tab2.setOnClickListener(this);
        ll_tab3.setOnClickListener(this);

        // After a recreation the fragment manager has put back the tabs it held: take them by tag.
        fragmentFirst = (Fragment1) fm.findFragmentByTag("0");
        fragmentSecond = (Fragment2) fm.findFragmentByTag("1");
        fragmentThird = (Fragment3) fm.findFragmentByTag("2");
        setTabSelection(0);
    }

    @Override
    protected void onPause() {
        super.onPause();


    }


    /**
     * Resets all three tab icons and labels to the unselected look. setTabSelection calls it first
     * and then highlights only the chosen tab.
     */
    private void unselect_img() {
        iv_tab1.setImageResource(R.mipmap.main_c1);
        iv_tab2.setImageResource(R.mipmap.main_c3);
        iv_tab3.setImageResource(R.mipmap.main_c2);
        tv1.setTextColor(ContextCompat.getColor(mActivity, R.color.tabunSelect));
        tv2.setTextColor(ContextCompat.getColor(mActivity, R.color.tabunSelect));
        tv3.setTextColor(ContextCompat.getColor(mActivity, R.color.tabunSelect));

    }

    @Override
    public void initData() {
        int type = getIntent().getIntExtra("type", 0);
        if (type == 30)
            startActivity(new Intent(mActivity, MsgListActivity.class).putExtra("sys", 1));
        else {
            String id = getIntent().getStringExtra("id");
            if (!TextUtils.isEmpty(id)) {
                startActivity(new Intent(mActivity, ServiceOrderDetailActivity.class).putExtra("id", id));
            }
        }

        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(mActivity);
        if (!managerCompat.areNotificationsEnabled()) {
            new Sure2DeleteDialog(mActivity, "您尚未允许通知栏消息，是否去设置开启？", new DialogCallback() {
                @Override
                public void onCallBack(int which, Object... values) {
                    // Before Lollipop the general settings screen is opened. From Lollipop on, the
                    // app's own detail page is opened, built from this package name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Intent localIntent = new Intent();
                        //跳转到应用详情设置页
                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(localIntent);
                    }
                }
            }).showDialog();
        }
        getLocation();
    }


    /**
     * The first call builds the client through initLocation, which also starts it. Later calls,
     * such as those from locationHandler, restart the existing client.
     */
    private void getLocation() {
        if (mLocationClient == null) {
            initLocation();
        } else {
            mLocationClient.startLocation();
        }
    }

    /**
     * Without a stored access token this returns before uploading and before scheduling the next
     * lookup, so the loop pauses until getLocation is called again. It sends whatever coordinates
     * MyApplication holds at that moment.
     */
    private void commitLatLng() {
        if (TextUtils.isEmpty(SpUtils.getString(mActivity, "access_TOKEN", ""))) {
            return;
        }
        Request<String> request = NoHttp.createStringRequest(Api.upWaiterLonLat, RequestMethod.POST);
        request.add("realLat", MyApplication.latitude);

        request.add("realLon", MyApplication.longitude);

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                // The next lookup runs one minute (60000 ms) after the upload, whether it went
                // through or failed, so one failure does not end the loop.
                locationHandler.sendEmptyMessageDelayed(1, 60000);
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                locationHandler.sendEmptyMessageDelayed(1, 60000);
            }
        }, false);
    }

    /**
     * Configures a high-accuracy, single-shot lookup that also returns an address, then starts it.
     * Exceptions are printed and swallowed. If the constructor is what throws, mLocationClient
     * stays null, so the next getLocation call retries initLocation.
     */
    private void initLocation() {
        //定位10分钟一次
        try {
            mLocationClient = new AMapLocationClient(mActivity);
            //设置定位回调监听
            mLocationClient.setLocationListener(mLocationListener);
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置是否返回地址信息（默认返回地址信息）
            mLocationOption.setNeedAddress(true);
            //设置是否只定位一次,默认为false
            mLocationOption.setOnceLocation(true);
            //设置是否允许模拟位置,默认为false，不允许模拟位置
            mLocationOption.setMockEnable(false);
            //设置定位间隔,单位毫秒,默认为2000ms
            mLocationOption.setInterval(60000 * 10);
            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption);

            //启动定位
            mLocationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        FragmentTransaction transaction = fm.beginTransaction();
        hideFragments(transaction);
        switch (v.getId()) {
            case R.id.ll_tab1:
                if (which == 0)
                    return;
                which = 0;
                setTabSelection(0);
                break;
            case R.id.ll_tab2:
                // The second tab opens only when checkLogin returns true; otherwise which and the
                // visible tab stay unchanged.
                if (!checkLogin())
                    return;
                if (which == 1)
                    return;
                which = 1;
                setTabSelection(1);
                break;
            case R.id.ll_tab3:
                if (which == 2)
                    return;
                which = 2;
                setTabSelection(2);
                break;

            default:
                break;
        }


    }

    /**
     * Hides each tab fragment that exists. Tabs not yet created are null and skipped.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (fragmentFirst != null) {
            transaction.hide(fragmentFirst);
        }
        if (fragmentThird != null) {
            transaction.hide(fragmentThird);
        }
        if (fragmentSecond != null) {
            transaction.hide(fragmentSecond);
        }

    }

    /**
     * Set either by the tag lookup in initViews or on first use in setTabSelection.
     */
    private Fragment1 fragmentFirst;

    /**
     * Hides every tab, resets the styling, then adds the chosen fragment the first time under its
     * index tag, or shows it again. On a repeat visit the second tab refreshes through notifyOrder
     * and the third through initData. An index outside 0 to 2 leaves every tab hidden.
     * commitAllowingStateLoss lets this run even after the activity state has been saved.
     */
    public void setTabSelection(int index) {
        FragmentTransaction transaction = fm.beginTransaction();

        hideFragments(transaction);
        unselect_img();
        switch (index) {
            case 0:
                if (fragmentFirst == null) {
                    fragmentFirst = new Fragment1();
                    // The tag must match the findFragmentByTag lookup in initViews, so a recreated
                    // activity finds this fragment instead of adding a duplicate.
                    transaction.add(R.id.ll_container, fragmentFirst, "0");
                } else
                    transaction.show(fragmentFirst);
                iv_tab1.setImageResource(R.mipmap.main_s1);
                tv1.setTextColor(selectTextColor);
                break;

            case 1:
                if (fragmentSecond == null) {
                    fragmentSecond = new Fragment2();
                    transaction.add(R.id.ll_container, fragmentSecond, "1");
                } else {
                    transaction.show(fragmentSecond);
                    fragmentSecond.notifyOrder();
                }
                iv_tab2.setImageResource(R.mipmap.main_s2);
                tv2.setTextColor(selectTextColor);
                break;
            case 2://我的
                if (fragmentThird == null) {
                    fragmentThird = new Fragment3();
                    transaction.add(R.id.ll_container, fragmentThird, "2");
                } else {
                    transaction.show(fragmentThird);
                    fragmentThird.initData();
                }
                iv_tab3.setImageResource(R.mipmap.main_s3);
                tv3.setTextColor(selectTextColor);
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Back-to-exit window in milliseconds, and the time of the last back press that showed the
     * hint.
     */
    long waitTime = 2000;
    long touchTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - touchTime) >= waitTime) {
                MyUtils.showToast(mActivity, "再按一次，退出程序");
                touchTime = currentTime;
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lets outside code switch tabs while keeping which in sync; calling setTabSelection alone
     * would leave which stale.
     */
    public void toOrtherFragment(int ca) {
        which = ca;
        setTabSelection(ca);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        activity = null;
        if (receiver != null)
            unregisterReceiver(receiver);
        locationHandler.removeMessages(1);
        if (mLocationClient != null)
            mLocationClient.onDestroy();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Order timers in seconds, filled by checkDown and counted down by timeCounterHandler.
     */
    private List<OrderItem> orderList = new ArrayList<>();

    /**
     * Starts true, and no assignment in this class changes it.
     */
    private boolean countDownOff = true;

    //倒计时
    private Handler timeCounterHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            timeCounterHandler.removeMessages(0);
            if (orderList.size() == 0)
                return;
            timeCounterHandler.sendEmptyMessageDelayed(0, 1000);
            for (int i = 0; i < orderList.size(); i++) {
                final OrderItem item = orderList.get(i);
                item.difSecond--;
                // The alert fires once per item, on the tick that moves it from 301 to 300. An
                // item that starts below 300 never reaches it. The dialog goes on the top activity
                // from MyApplication's list, and is skipped when that activity already shows the
                // same order.
                if (item.difSecond == 300) {//剩余5分钟提醒
                    Activity a = MyApplication.mApplication.list_activities.get(MyApplication.mApplication.list_activities.size() - 1);
                    if (a instanceof ServiceOrderDetailActivity) {
                        if (!(((ServiceOrderDetailActivity) a).id.equals(item.orderId))) {
                            new Sure2DeleteDialog(a, "您的订单服务时间快到了！", new DialogCallback() {
                                @Override
                                public void onCallBack(int which, Object... values) {
                                    // Opens the order's detail screen with show set to true.
                                    startActivity(new Intent(mActivity, ServiceOrderDetailActivity.class).putExtra("id", item.orderId).putExtra("show", true));
                                }
                            }).showDialog(false);
                        }
                    } else {
                        new Sure2DeleteDialog(a, "您的订单服务时间快到了！", new DialogCallback() {
                            @Override
                            public void onCallBack(int which, Object... values) {
                                startActivity(new Intent(mActivity, ServiceOrderDetailActivity.class).putExtra("id", item.orderId).putExtra("show", true));
                            }
                        }).showDialog(false);
                    }
                } else if (item.difSecond == 0) {//时间到了
                    // Plays on the tick that brings the item to exactly 0.
                    playSound(mActivity, R.raw.clock3);
                }
            }
        }
    };

    private void stopDown() {
        if (countDownOff)
            return;
        timeCounterHandler.removeMessages(0);
    }

    /**
     * Clears pending ticks, posts the stored user id, and appends one OrderItem per returned
     * entry. A missing difSecond becomes 0. sendEmptyMessage then starts ticking at once. A failed
     * request does nothing.
     */
    private void checkDown() {
        // Both checkDown and stopDown return at once while countDownOff is true.
        if (countDownOff)
            return;
        timeCounterHandler.removeMessages(0);
        Request<String> request = NoHttp.createStringRequest(Api.countDownWaiter, RequestMethod.POST);
        request.add("userId", SpUtils.getString(mActivity, "user_id",""));
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 100) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject j = jsonArray.getJSONObject(i);
                            OrderItem item = new OrderItem();
                            item.difSecond = j.optInt("difSecond");
                            item.orderId = j.optString("orderId");
                            orderList.add(item);
                        }
                        timeCounterHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
            }
        }, false);
    }
    /**
     * One player shared by every playSound call. The reset at the start of each call stops any
     * sound still playing.
     */
    private static MediaPlayer mp = new MediaPlayer();
    /**
     * 公共播放音乐的方法
     */
    public static void playSound(Context mContext, int resource) {

        try {
            mp.reset();
            AssetFileDescriptor assetFileDescriptor = mContext.getResources()
                    .openRawResourceFd(resource);
            mp.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(),
                    assetFileDescriptor.getLength());
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // 关闭文件描述符
            assetFileDescriptor.close();
            //准备播放
            mp.prepare();
            mp.start();
            mp.setVolume(1.0f, 1.0f);
        } catch (Exception e) {
            e.printStackTrace();
            MyUtils.log("播放声音错误----" + e.getLocalizedMessage());
        }


    }
}
