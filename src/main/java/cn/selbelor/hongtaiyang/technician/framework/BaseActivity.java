/*
 * Shared base for the app's screens. onCreate registers the activity in the application's list,
 * sets up an edge-to-edge window and status bar, and creates the wait dialog. It then calls the
 * subclass hooks in the fixed order onCreateThisActivity, initViews, initData. Other methods are
 * helpers for subclasses: status-bar padding, refresh-layout setup, date formatting, empty views,
 * pickers that answer through onActivityResult, and the login check. logout clears stored data,
 * finishes registered activities other than MainActivity, and opens LoginActivity.
 */
package cn.selbelor.hongtaiyang.technician.framework;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.jpush.android.api.JPushInterface;
import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.MainActivity;
import cn.selbelor.hongtaiyang.technician.activity.login.LoginActivity;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;
import cn.selbelor.hongtaiyang.technician.dialog.WaitDialog;
import cn.selbelor.hongtaiyang.technician.utils.AtyUtils;
import cn.selbelor.hongtaiyang.technician.utils.GlideEngine;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;
import cn.selbelor.hongtaiyang.technician.utils.StatusBarUtil;
import cn.selbelor.hongtaiyang.technician.utils.StatusBarUtils;
import cn.selbelor.hongtaiyang.technician.utils.ThreadUtils;
import cn.selbelor.hongtaiyang.technician.weidgt.LoadMoreLoadingView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseActivity extends AppCompatActivity {

    //视频
    public static final int REQUEST_VIDEO = 101;
    /**
     * selectVideo passes this request code on both of its paths, so onActivityResult sees the same
     * code either way.
     */
    public static final int REQUEST_VIDEO_CODE = 0X004B;
    /**
     * Permission sets for subclasses: storage, audio and camera here; storage only in
     * permissionList2; storage plus camera in permissionList3.
     */
    public final String[] permissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
            .RECORD_AUDIO, Manifest.permission.CAMERA};
    public final String[] permissionList2 = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public final String[] permissionList3 = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest
            .permission.CAMERA};
    /**
     * Set in onCreate by casting getApplication(), so the manifest's application class must extend
     * BaseApplication or the cast throws ClassCastException.
     */
    protected BaseApplication myApp;
    public Activity mActivity;
    /**
     * Page counter for paged lists, starting at 1; only subclasses advance or reset it.
     */
    protected int pageIndex = 1;
    /**
     * Created in onCreate before the hooks run, so showLoading works from initViews or initData;
     * the null checks cover calls made before that.
     */
    private WaitDialog mLoading;

    /**
     * First hook, run after requestWindowFeature, so setting content here does not break that
     * request.
     */
    public abstract void onCreateThisActivity();

    public abstract void initViews();

    public abstract void initData();

    public void setStatusBarColor(int color) {
        StatusBarUtils.setWindowStatusBarColor(this, color);
    }

    /**
     * onCreate lets content draw under the status bar, so this pushes the R.id.rl_title view down
     * by the status bar height; below API 21 nothing changes.
     */
    protected void setTitlePadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.rl_title).setPadding(0, AtyUtils.getStatusHeight(mActivity), 0, 0);
            checkDeviceHasNavigationBar(mActivity);
        }
    }

    /**
     * 给内容区域顶部加状态栏高度的 Padding。
     */
    protected void setTitlePadding(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setPadding(0, AtyUtils.getStatusHeight(mActivity), 0, 0);
            checkDeviceHasNavigationBar(mActivity);
        }
    }

    /**
     * 给内容区域顶部加状态栏高度的 Padding。
     */
    protected void setTitlePadding(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(id).setPadding(0, AtyUtils.getStatusHeight(mActivity), 0, 0);
            checkDeviceHasNavigationBar(mActivity);
        }
    }

    /**
     * Starts from the platform bool config_showNavigationBar, or false when that resource id is 0.
     * The qemu.hw.mainkeys system property, read by reflection, then overrides it: "1" gives false
     * and "0" gives true. Any other value, or a reflection error, keeps the resource answer.
     * Example: resource true with property "1" returns false.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }


    /**
     * 获取底部导航栏高度
     *
     * @param context
     * @return
     */
    public static int getNavigationBarHeight(Context context) {
        // Returns the platform's configured height whether or not a bar is actually shown; pair it
        // with checkDeviceHasNavigationBar to know if it applies.
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        //获取NavigationBar的高度
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    protected void setTitleText(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    protected void setTitleText(int titleId) {
        ((TextView) findViewById(R.id.tv_title)).setText(titleId);
    }

    protected void showMessage(final String msg) {
        MyUtils.showToast(mActivity, msg);
    }

    /**
     * Read once in onCreate: false from isFull skips the edge-to-edge window and all status bar
     * styling, and isDark only matters when isFull is true.
     */
    public boolean isFull() {
        return true;
    }

    public boolean isDark() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (BaseApplication) getApplication();
        // Paired with the removal in onDestroy, so the list holds the activities that have been
        // created and not yet destroyed.
        myApp.list_activities.add(this);
        mActivity = this;
        // requestWindowFeature must run before any content is added, which is why it precedes the
        // subclass hooks.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (isFull()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lets the layout extend under the status bar, which is made transparent; screens
                // then call setTitlePadding to keep their titles clear of it.
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
            if (isDark()) {
                // From API 23 the light status-bar mode is applied through StatusBarUtil; below
                // that a fixed #eeeeee bar colour is set instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    StatusBarUtil.StatusBarLightMode(mActivity, StatusBarUtil.StatusBarLightMode(mActivity));
                } else {
                    setStatusBarColor(Color.parseColor("#eeeeee"));
                }
            }
        }
        mLoading = new WaitDialog(mActivity);
        mLoading.setCancelable(true);
        // Fixed order: content first, then views, then data, so initData can rely on views found
        // in initViews.
        onCreateThisActivity();
        initViews();
        initData();
    }

    protected void showLoading() {
        if (mLoading != null && !mLoading.isShowing()) {
            mLoading.show();
        }
    }

    protected void hideLoading() {
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    public void back(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myApp.list_activities.remove(this);
    }

    /**
     * Must run before the content view is set, for the same requestWindowFeature reason as in
     * onCreate; FLAG_FULLSCREEN hides the status bar entirely.
     */
    public void setFullActivity() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Empty hook run right after startActivity in startNewActivity; an override can call
     * overridePendingTransition there, where it takes effect.
     */
    protected void activityAnim() {

    }

    public void startNewActivity(Class<? extends Activity> targetClass) {
        startActivity(new Intent(mActivity, targetClass));
        activityAnim();
    }

    protected void setRefresh(RefreshListenerAdapter adapter) {
        setRefresh(adapter, false);
    }

    /**
     * Looks up R.id.refresh and gives it a progress header, a LoadMoreLoadingView footer and the
     * caller's listener; load-more is off unless asked for. If the layout has no such view, it
     * returns having changed nothing.
     */
    protected void setRefresh(RefreshListenerAdapter adapter, boolean loadmore) {
        TwinklingRefreshLayout refresh = findViewById(R.id.refresh);
        if (refresh == null) return;
        refresh.setHeaderView(new ProgressLayout(mActivity));
        refresh.setBottomView(new LoadMoreLoadingView(mActivity));
        refresh.setOverScrollRefreshShow(false);
        refresh.setEnableLoadmore(loadmore);
        refresh.setOnRefreshListener(adapter);
    }

    /**
     * 时间转 年月日
     *
     * @param date
     * @return
     */
    public String getTimeNYR(Date date) {
        return getTimeNYR(date, "yyyy-MM-dd");
    }

    /**
     * 时间按指定格式转换，格式为空时用 年月日时分秒
     *
     * @param date
     * @return
     */
    public String getTimeNYR(Date date, String formate) {
        // A null or empty format falls back to the full date-time pattern, and each call builds
        // its own SimpleDateFormat so no formatter is shared between calls.
        if (TextUtils.isEmpty(formate)) {
            formate = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(formate);
        return sdf.format(date);
    }


    /**
     * Cuts a date-time string to the hour. Strings of 13 characters or fewer come back unchanged.
     * Longer ones have their spaces replaced by '-', are cut to 13 characters and get 时 appended:
     * "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd-HH时".
     */
    public String getDirectTime(String startTime) {
        if (startTime.length() <= 13) {
            return startTime;
        }
        startTime = startTime.replaceAll(" ", "-");
        startTime = startTime.substring(0, 13) + "时";
        return startTime;
    }

    /**
     * Inflates layout_empty with the given image and text, unattached, for use as a list's empty
     * view.
     */
    public View getEmptyView(int img, String text) {
        View view = View.inflate(mActivity, R.layout.layout_empty, null);
        ((ImageView) view.findViewById(R.id.iv_empty_img)).setImageResource(img);
        ((TextView) view.findViewById(R.id.tv_empty_text)).setText(text);
        return view;
    }

    public void selectVideo() {
        if (MyUtils.isMIUI()) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "video/*");
            startActivityForResult(Intent.createChooser(intent, "选择要导入的视频"), REQUEST_VIDEO_CODE);
        } else {
            PictureSelector.create(mActivity)
                    .openGallery(PictureMimeType.ofVideo())
                    .selectionMode(PictureConfig.MULTIPLE)
                    .maxSelectNum(3)
                    .isSingleDirectReturn(true)
                    .isCamera(true)
                    .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                    .isEnableCrop(false)
                    .forResult(REQUEST_VIDEO_CODE);
        }

    }

    /**
     * Picks a single image, camera allowed, no crop, compression on with minimumCompressSize 100.
     * All four image pickers answer with PictureConfig.CHOOSE_REQUEST, so onActivityResult cannot
     * tell them apart by request code.
     */
    public void selectOnePic() {
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .isSingleDirectReturn(true)
                .isCamera(true)
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .isEnableCrop(false)
                .isCompress(true)
                .minimumCompressSize(100)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    public void selectOnePicCrop() {
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .isSingleDirectReturn(true)
                .isCamera(true)
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .isEnableCrop(true)
                .isCompress(true)
                .minimumCompressSize(100)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Picks up to picNums images without compression, unlike the single-image pickers.
     */
    public void selectMorePic(int picNums) {
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.MULTIPLE)
                .maxSelectNum(picNums)
                .isSingleDirectReturn(true)
                .isCamera(true)
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .isEnableCrop(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    public void selectMorePicCrop(int picNums) {
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.MULTIPLE)
                .maxSelectNum(picNums)
                .isSingleDirectReturn(true)
                .isCamera(true)
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .isEnableCrop(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * A non-empty access_TOKEN in SpUtils counts as logged in. Otherwise the user gets a toast,
     * LoginActivity opens and false comes back, so callers should stop on false; this activity
     * stays open.
     */
    public boolean checkLogin() {
        if (!TextUtils.isEmpty(SpUtils.getString(mActivity, "access_TOKEN", ""))) {
            return true;
        }
        showMessage("请先进行登录");
        startActivity(new Intent(mActivity, LoginActivity.class));
        return false;
    }


    /**
     * loggedInElsewhere true means the session was ended by a login elsewhere. A notice is shown and LoginActivity
     * gets relogin=true. The work is posted to the UI thread so this can be called from any
     * thread.
     */
    public void logout(boolean loggedInElsewhere) {
        ThreadUtils.runUIThread(() -> {

            if (loggedInElsewhere) {
                MyUtils.showToast(mActivity, "您的帐号在另一终端登录，如不是本人操作，请及时修改密码");
            }
            // Stored data is wiped first: the default SharedPreferences are cleared, then
            // SpUtils.clearData runs.
            SharedPreferences sp = SpUtils.getDefaultSharedPreferences(MyUtils.getContext());
            sp.edit().clear().commit();
            sp.edit().clear().apply();
            SpUtils.clearData(mActivity);
            // Activities other than MainActivity are finished. MainActivity is not finished; it
            // gets toOrtherFragment(0) through its static reference and stays behind
            // LoginActivity.
            for (int i = 0; i < MyApplication.mApplication.list_activities.size(); i++) {
                if (MyApplication.mApplication.list_activities.get(i) instanceof MainActivity) {
                    MainActivity.activity.toOrtherFragment(0);
                } else {
                    MyApplication.mApplication.list_activities.get(i).finish();
                }
            }
            JPushInterface.setAlias(mActivity, 0, "");
            Intent intent = new Intent(mActivity, LoginActivity.class);
            if (loggedInElsewhere) {
                intent.putExtra("relogin", true);
            }
            startActivity(intent);
        });

    }
}
