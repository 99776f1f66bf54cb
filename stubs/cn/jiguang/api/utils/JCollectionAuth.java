// Stand-in for JPush's JCollectionAuth (a push service, not served): keeps the consent and auto-wakeup flags.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    static boolean auth, autoWakeup = true;

    public static void setAuth(Context context, boolean enable) {
        auth = enable;
    }

    public static void enableAutoWakeup(Context context, boolean enable) {
        autoWakeup = enable;
    }
}
