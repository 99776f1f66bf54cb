/*
 * Sets up process-wide state and third-party SDKs at startup, and keeps static fields for the
 * current user id, region and coordinates that other code reads and writes. onCreate registers
 * this instance on the default EventBus, stores it in mInstance, registers the live-push SDK,
 * loads uId from preferences, configures NoHttp and the video player, and pre-initialises Umeng.
 * The push, Umeng and map setup in initThree runs at startup only when a non-empty access_TOKEN is
 * stored, and it depends on onCreate having run first. getAgreementResult and initJPush both set
 * the push collection auth flag, so whichever runs last decides it.
 */
package cn.selbelor.hongtaiyang.technician.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;
import cn.selbelor.hongtaiyang.technician.framework.BaseApplication;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;

import com.alivc.live.pusher.AlivcLiveBase;
import com.alivc.live.pusher.AlivcLiveBaseListener;
import com.alivc.live.pusher.AlivcLivePushConstants;
import com.amap.api.maps.MapsInitializer;
import com.dueeeke.videoplayer.exo.ExoMediaPlayerFactory;
import com.dueeeke.videoplayer.player.VideoViewConfig;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyApplication extends BaseApplication {
    /**
     * Set in onCreate and returned by getContext; the static init methods read it, so they depend
     * on onCreate having run first.
     */
    public static MyApplication mInstance;
    //当前用户Uid
    public static String uId = "0";
    /**
     * Default region values; they are public and mutable, and nothing in this class updates them.
     */
    public static String proName = "深圳市",
            city = "深圳市";
    //当前坐标点
    public static double longitude = 0, latitude = 0;

    public static Context getContext() {
        return mInstance;
    }

    /**
     * EventBus delivers any posted String here because onCreate registers this instance; only the
     * exact text agree turns collection auth on, other strings are ignored, and nothing here turns
     * it off.
     */
    @Subscribe
    public void getAgreementResult(String message) {
        if ("agree".equals(message)) {
            JCollectionAuth.setAuth(getContext(), true);

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        // Guarded because registering the same subscriber twice makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Keeps the first stored instance if one is already set.
        if (mInstance == null) {
            mInstance = this;
        }
        registerAliSDK();

        //初始化mApplication常量数据
        uId = SpUtils.getString(mApplication, "user_id", "0");

        // 初始化网络请求框架，必须且必须在Application的onCreate方法中执行，全局初始化一次就行。
        NoHttp.initialize(InitializationConfig.newBuilder(getApplicationContext())
                // 连接超时时间
                .connectionTimeout(30 * 1000)
                // 服务器响应超时时间
                .readTimeout(30 * 1000)
                // 配置缓存，默认保存数据库DBCacheStore，保存到SD卡使用DiskCacheStore。
                .cacheStore(new DBCacheStore(getApplicationContext()).setEnable(false))
                // 配置Cookie，默认保存数据库DBCookieStore，开发者可以自己注册实现自己的Cookie策略。
                .cookieStore(new DBCookieStore(getApplicationContext()).setEnable(false))
                // 配置网络层，默认URLConnectionNetworkExecutor，如果想用OkHttp：OkHttpNetworkExecutor。
                .networkExecutor(new OkHttpNetworkExecutor())
                // 请求失败重试次数，默认0次。
                .retry(0)
                .build());
        // Global player config, so every video view builds ExoPlayer-backed players.
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                //使用ExoPlayer解码
                .setPlayerFactory(ExoMediaPlayerFactory.create())
                .build());
        // Only preInit here; the full UMConfigure.init runs in initUmeng, which is gated by the
        // token check below.
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", "umeng");

        // A missing or empty access_TOKEN (default is the empty string) skips initThree, so push,
        // Umeng and the map privacy flags stay unset until initThree is called.
        if (!TextUtils.isEmpty(SpUtils.getString(mApplication, "access_TOKEN", "")))
            initThree();

    }

    //初始化三方sdk
    public static void initThree() {
        // Order is push, then Umeng, then map privacy; each step reads mApplication or mInstance.
        initJPush();
        initUmeng();
        initLocation();
    }

    /**
     * 初始化定位 地图
     */
    private static void initLocation() {
        // Reports to the map SDK that the privacy notice was shown and accepted.
        MapsInitializer.updatePrivacyShow(mApplication, true, true);
        MapsInitializer.updatePrivacyAgree(mApplication, true);
    }

    //注册直播lincense

    public void registerAliSDK(){
        // The listener only logs the license result code and reason; it takes no other action on a
        // failed check.
        AlivcLiveBase.setListener(new AlivcLiveBaseListener() {
            @Override
            public void onLicenceCheck(AlivcLivePushConstants.AlivcLiveLicenseCheckResultCode alivcLiveLicenseCheckResultCode, String s) {
                MyUtils.log("阿里云直播注册license-,alivcLiveLicenseCheckResultCode===="+alivcLiveLicenseCheckResultCode+"---reason===="+s);
            }
        });
        AlivcLiveBase.registerSDK();
    }

    /**
     * 初始化推送
     */
    public static void initJPush() {

        // Reads notice_protocol from its own preferences file; a missing value defaults to 1, so
        // auth is on unless another value was stored, e.g. a stored 0 gives setAuth(false).
        SharedPreferences noticProtocol = mApplication.getSharedPreferences("notice_protocol", Context.MODE_PRIVATE);
        boolean isNoticeProtocol = "1".equals(noticProtocol.getString("notice_protocol", "1"));
        JCollectionAuth.setAuth(getContext(), isNoticeProtocol);
        //关闭自动唤醒
        JCollectionAuth.enableAutoWakeup(getContext(), false);
        // The auth and auto-wakeup flags are set before init.
        JPushInterface.init(mInstance);
        JPushInterface.setDebugMode(false);

    }

    /**
     * 初始化友盟
     */
    public static void initUmeng() {

        // Full Umeng init with device type 1 and an empty push secret; PlatformConfig then
        // registers the QQ and Weixin keys that ShareAction uses when sharing.
        UMConfigure.init(mInstance, "YOUR_UMENG_APPKEY", "umeng", 1, "");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setQQFileProvider("cn.selbelor.hongtaiyang.technician.qqprovider");
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
    }

    /**
     * Walks all running processes and keeps the verdict of the last one whose name equals this
     * package: foreground or visible importance gives false, anything else true. If none matches,
     * the initial true is returned. Example: two matching entries, FOREGROUND then CACHED, return
     * true.
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        boolean background = true;  //若无此进程，进入后台
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {

                // 以最后一个匹配的进程为准：前台或可见视为前台，其余视为后台
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    background = false;
                } else {
                    background = true;
                }
            }
        }
        return background;
    }

}
