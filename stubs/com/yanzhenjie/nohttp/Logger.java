// Stand-in for NoHttp's Logger (not served): debug lines to logcat.
package com.yanzhenjie.nohttp;

import android.util.Log;

import java.util.Arrays;

public class Logger {

    public static void d(Object msg) {
        Log.d("NoHttp", msg instanceof Object[] ? Arrays.toString((Object[]) msg) : String.valueOf(msg));
    }
}
