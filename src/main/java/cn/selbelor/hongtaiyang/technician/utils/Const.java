/*
 * Holds the absolute path of the app's private files directory, read once when the class loads, so
 * BaseApplication.mApplication must already be set by then.
 */
package cn.selbelor.hongtaiyang.technician.utils;

import cn.selbelor.hongtaiyang.technician.framework.BaseApplication;

public class Const {

    /**
     * 应用私有文件目录，即openFileOutput写入的目录
     */
    public static String Data_FileDirPath = BaseApplication.mApplication.getFilesDir().getAbsolutePath();
}
