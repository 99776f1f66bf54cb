/*
 * Makes the status bar's icons and text dark on Android 6.0 and later by adding
 * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR to the decor view, and reports which mode was applied.
 */
package cn.selbelor.hongtaiyang.technician.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏黑色字体图标
 */
public class StatusBarUtil {

    private static final int TYPE_M = 3;

    /**
     * 设置黑色字体，返回所用方式：3为Android 6.0+，0为不支持
     */
    public static int StatusBarLightMode(Activity activity) {
        // Below API 23 this returns 0 and the two-argument overload then does nothing.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? TYPE_M : 0;
        StatusBarLightMode(activity, type);
        return type;
    }

    public static void StatusBarLightMode(Activity activity, int type) {
        if (type == TYPE_M) {
            View decorView = activity.getWindow().getDecorView();
            // ORing keeps flags already set on the decor view.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
