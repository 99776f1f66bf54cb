// Stand-in for NoHttp's Request (not served): url, method, form or query params and headers of one call.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.tools.MultiValueMap;

import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;

public class Request<T> {

    private final String mUrl;
    private final RequestMethod mMethod;
    private final MultiValueMap<String, Object> mParams = new MultiValueMap<>();
    private final Headers.Builder mHeaders = new Headers.Builder();
    private volatile boolean mCanceled;
    volatile Call mCall;

    public Request(String url, RequestMethod method) {
        mUrl = url;
        mMethod = method;
    }

    public void add(String key, String value) {
        mParams.add(key, value == null ? "" : value);
    }

    public void add(String key, int value) {
        mParams.add(key, Integer.toString(value));
    }

    public void add(String key, double value) {
        mParams.add(key, Double.toString(value));
    }

    public void addHeader(String key, String value) {
        mHeaders.add(key, value);
    }

    public MultiValueMap<String, Object> getParamKeyValues() {
        return mParams;
    }

    public void cancel() {
        mCanceled = true;
        Call call = mCall;
        if (call != null) call.cancel();
    }

    boolean isCanceled() {
        return mCanceled;
    }

    okhttp3.Request toOkHttp() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().headers(mHeaders.build());
        if (mMethod == RequestMethod.GET) {
            HttpUrl.Builder url = HttpUrl.get(mUrl).newBuilder();
            for (Map.Entry<String, List<Object>> e : mParams.entrySet())
                for (Object v : e.getValue()) url.addQueryParameter(e.getKey(), v.toString());
            return builder.url(url.build()).build();
        }
        // Every method but GET is sent here as a url-encoded form POST with text values only,
        // while NoHttp can also send multipart bodies with files.
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, List<Object>> e : mParams.entrySet())
            for (Object v : e.getValue()) body.add(e.getKey(), v.toString());
        return builder.url(mUrl).post(body.build()).build();
    }
}
