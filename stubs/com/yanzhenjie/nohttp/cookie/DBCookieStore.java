// Stand-in for NoHttp's DBCookieStore (not served): the app only turns it off, so no cookie is kept.
package com.yanzhenjie.nohttp.cookie;

import android.content.Context;

public class DBCookieStore {

    public DBCookieStore(Context context) {
    }

    public DBCookieStore setEnable(boolean enable) {
        return this;
    }
}
