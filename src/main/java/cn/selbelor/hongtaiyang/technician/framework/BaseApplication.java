/*
 * Holds app-wide state created in onCreate: the activity list that BaseActivity maintains, a
 * static self reference and a Handler on the main thread.
 */
package cn.selbelor.hongtaiyang.technician.framework;

import android.app.Activity;
import android.os.Handler;

import androidx.multidex.MultiDexApplication;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends MultiDexApplication {


    public List<Activity> list_activities;

    public static BaseApplication mApplication;
    public static Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        list_activities = new ArrayList<>();
        mApplication = this;
        handler = new Handler();
    }
}
