/*
 * Static helpers shared by screens, grouped around the window and keyboard, files in the app
 * cache, and handing a location to an installed map app. Cache size and cache clearing share a
 * recursive walk over the internal and external cache directories. The two map launchers each
 * build an app URI and share one starter that shows a toast when no app handles it.
 */
package cn.selbelor.hongtaiyang.technician.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.hongtaiyang.technician.framework.BaseApplication;

import com.amap.api.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class AtyUtils {

    public static int getStatusHeight(Context context) {
        // Looks up the platform's status bar dimension by name; 0 when that resource is not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 两位数以上的角标左右留白，变成椭圆
     */
    public static void setOvalPadding(Context context, TextView tv, int count) {
        // Counts of 10 and up get 4dp on each side so the badge widens; 9 gives 0 padding, while
        // 12 gives 4dp.
        int padding = count > 9 ? MyUtils.dip2px(context, 4) : 0;
        tv.setPadding(padding, 0, padding, 0);
    }

    public static void callPhone(Activity activity, String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void showShort(Activity activity, String msg, boolean center) {
        Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    public static void closeSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view's window token is used so the keyboard still
            // hides.
            view = activity.getWindow().getDecorView();
        }
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        // Nothing is shown when no view has focus.
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 图片存到缓存目录，返回文件
     */
    public static File saveFile(Bitmap bitmap) {
        File file = new File(BaseApplication.mApplication.getCacheDir(), System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written as JPEG at quality 90; a write error is only printed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The file is returned even when the write failed, so callers get the path either way.
        return file;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string is returned when the package is not found.
            return "";
        }
    }

    public static String getTotalCacheSize(Context context) throws Exception {
        // Sum of the internal and external caches; a null external dir counts as 0 in
        // getFolderSize.
        return getFormatSize(getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir()));
    }

    public static void clearAllCache(Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
    }

    static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or a directory it cannot list, and then that
        // entry's own length is counted.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    private static void deleteChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied first, because File.delete fails on a non-empty directory; the
            // cache directories themselves are kept.
            deleteChildren(child);
            child.delete();
        }
    }

    /**
     * 如 0.0Byte、12.50KB、3.20MB、1.05GB
     */
    private static String getFormatSize(double size) {
        // 1536 bytes gives kb 1.5 and prints 1.50KB; 500 bytes stays below 1 KB and prints as
        // 500.0Byte.
        double kb = size / 1024;
        if (kb < 1) {
            return size + "Byte";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return scale2(kb) + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return scale2(mb) + "MB";
        }
        return scale2(gb) + "GB";
    }

    private static String scale2(double d) {
        // HALF_UP to two places; toPlainString avoids exponent form.
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static boolean checkMapAppsIsExist(Context context, String packageName) {
        try {
            // Any package the package manager knows counts as installed; NameNotFoundException
            // gives false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 高德(火星)坐标转百度坐标
     */
    public static LatLng GCJ02ToBD09(LatLng latLng) {
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = latLng.longitude, y = latLng.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
        // x is longitude and y is latitude; LatLng takes latitude first, so 0.006 is added to
        // latitude and 0.0065 to longitude.
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    public static void openBaiduMap(Context context, double lat, double lng, String name) {
        // The name is URI-encoded so spaces and Chinese characters survive in the query.
        openMap(context, "baidumap://map/marker?location=" + lat + "," + lng + "&title=" + Uri.encode(name)
                + "&content=" + Uri.encode(name) + "&src=" + context.getPackageName(), "百度地图");
    }

    public static void openGaoDeMap(Context context, double lat, double lng, String name) {
        openMap(context, "androidamap://viewMap?sourceApplication=" + context.getPackageName() + "&poiname=" + Uri.encode(name)
                + "&lat=" + lat + "&lon=" + lng + "&dev=0", "高德地图");
    }

    private static void openMap(Context context, String uri, String appName) {
        try {
            // When no installed app handles the URI, ActivityNotFoundException leads to a toast
            // naming the missing app.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            MyUtils.showToast(context, "手机未安装" + appName);
        }
    }
}
