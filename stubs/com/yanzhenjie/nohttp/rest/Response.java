// Stand-in for NoHttp's Response (not served): status code, body and failure of one call.
package com.yanzhenjie.nohttp.rest;

public class Response<T> {

    private final int mCode;
    private final T mResult;
    private final Exception mException;

    Response(int code, T result, Exception exception) {
        mCode = code;
        mResult = result;
        mException = exception;
    }

    public T get() {
        return mResult;
    }

    public int responseCode() {
        return mCode;
    }

    public Exception getException() {
        return mException;
    }
}
