// Stand-in for NoHttp's DBCacheStore (not served): the app only turns it off, so nothing is stored.
package com.yanzhenjie.nohttp.cache;

import android.content.Context;

public class DBCacheStore {

    public DBCacheStore(Context context) {
    }

    public DBCacheStore setEnable(boolean enable) {
        return this;
    }
}
