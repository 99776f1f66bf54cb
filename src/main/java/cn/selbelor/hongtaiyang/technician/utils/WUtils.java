/*
 * Helpers for screen size and dp conversion, turning image URLs into a JSON list of UrlBean,
 * resolving file and content URIs to file paths, and opening one image in
 * WatchActiveImageActivity.
 */
package cn.selbelor.hongtaiyang.technician.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.selbelor.hongtaiyang.technician.activity.WatchActiveImageActivity;
import cn.selbelor.hongtaiyang.technician.domain.UrlBean;
import cn.selbelor.hongtaiyang.technician.framework.BaseApplication;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WUtils {

    /**
     * Resources.getSystem gives whole-device metrics without the app's configuration, while the
     * Context overload follows that context's resources.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPx() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(int dp) {
        // Rounds to nearest: 3 dp at density 1.5 is 4.5 + 0.5, giving 5 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 图片地址列表转成 [{"url":"..."}] 格式的json
     */
    public static String imgToJson(List<String> urls) {
        // An empty list gives "[]"; the JSON keys come from UrlBean's fields.
        List<UrlBean> beans = new ArrayList<>();
        for (String url : urls) {
            beans.add(new UrlBean(url));
        }
        return new Gson().toJson(beans);
    }

    /**
     * content://和file://转成文件路径，其他原样返回
     */
    public static String getRealPathFromUri(String path) {
        if (path == null) {
            return null;
        }
        Uri uri = Uri.parse(path);
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            // Content URIs are looked up in the DATA column and try-with-resources closes the
            // cursor; a null cursor, no row, a null value or a query error all fall through to
            // return the input unchanged.
            try (Cursor cursor = BaseApplication.mApplication.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Plain paths and other schemes come back as given.
        return path;
    }

    public static void showBigImage(Context context, String path) {
        // The path travels as a one-element ArrayList, a Serializable extra under "path".
        context.startActivity(new Intent(context, WatchActiveImageActivity.class)
                .putExtra("path", new ArrayList<>(Collections.singletonList(path))));
    }
}
