// Stand-in for NoHttp's RequestQueue (not served): runs requests on worker threads and answers on the main thread.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.NoHttp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "NoHttp");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> mRequests = Collections.synchronizedSet(new LinkedHashSet<>());

    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        mRequests.add(request);
        mMain.post(() -> listener.onStart(what));
        mExecutor.execute(() -> {
            Response<T> response = execute(request);
            mMain.post(() -> {
                mRequests.remove(request);
                if (!request.isCanceled()) {
                    if (response.getException() == null) listener.onSucceed(what, response);
                    else listener.onFailed(what, response);
                }
                listener.onFinish(what);
            });
        });
    }

    @SuppressWarnings("unchecked")
    private <T> Response<T> execute(Request<T> request) {
        InitializationConfig config = NoHttp.getInitializeConfig();
        for (int attempt = 0; ; attempt++) {
            try {
                request.mCall = config.getNetworkExecutor().newCall(request.toOkHttp());
                if (request.isCanceled()) request.mCall.cancel();
                try (okhttp3.Response raw = request.mCall.execute()) {
                    String body = raw.body() == null ? "" : raw.body().string();
                    Exception error = raw.code() >= 400 ? new IOException("Server error: " + raw.code()) : null;
                    // Every body is read as text and cast to T, so only String requests get a
                    // usable result here, while NoHttp's requests each parse their own result
                    // type.
                    return new Response<>(raw.code(), (T) body, error);
                }
            } catch (Exception e) {
                if (attempt >= config.getRetry() || request.isCanceled()) return new Response<>(0, null, e);
            }
        }
    }

    /** A request's sign is the request itself: nothing here gives it another. */
    public void cancelBySign(Object sign) {
        for (Request<?> request : new ArrayList<>(mRequests)) {
            if (request == sign) request.cancel();
        }
    }

    public void cancelAll() {
        for (Request<?> request : new ArrayList<>(mRequests)) request.cancel();
    }

    public void stop() {
        cancelAll();
        mExecutor.shutdownNow();
    }
}
