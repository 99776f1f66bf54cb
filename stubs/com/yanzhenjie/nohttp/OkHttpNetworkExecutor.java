// Stand-in for NoHttp's OkHttp network layer (not served): runs the calls on OkHttp 3.
package com.yanzhenjie.nohttp;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpNetworkExecutor {

    OkHttpClient client;

    public Call newCall(Request request) {
        return client.newCall(request);
    }
}
