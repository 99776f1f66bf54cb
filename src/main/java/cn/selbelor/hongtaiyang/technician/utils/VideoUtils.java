package cn.selbelor.hongtaiyang.technician.utils;

import android.app.Activity;

import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;

/**
 * Does not compress: the file is handed back unchanged (callback code 1, obj[0] = the same path).
 */
public class VideoUtils {

    public static void compressVideo(Activity activity, String path, DialogCallback callback) {
        callback.onCallBack(1, path);
    }
}
