/*
 * Sends the app's NoHttp requests through one shared RequestQueue and hands out one shared
 * DownloadQueue. The two add overloads that fill in what themselves first read a stored access
 * token through SpUtils and set it as the Authorization header when it is non-empty. They then log
 * each non-File parameter and enqueue the request with what 0. The third overload enqueues with
 * the caller's what and flags and skips both steps. Every overload wraps the caller's HttpListener
 * in an HttpResponseListener, which shows the wait dialog and forwards the results.
 */
package cn.selbelor.hongtaiyang.technician.nohttp;

import android.content.Context;
import android.text.TextUtils;

import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.tools.MultiValueMap;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

/**
 * Process-wide holder for NoHttp queues. One RequestQueue is created on first getRequestInstance
 * call and reused until stopAll, so cancelBySign, cancelAll and stopAll affect every request sent
 * through it.
 */
public class CallServer {

    /**
     * Built lazily by getRequestInstance and set back to null by stopAll, so the queue it owns can
     * be replaced after a stop.
     */
    private static CallServer callServer;
    private RequestQueue requestQueue;
    /**
     * Created on the first getDownloadInstance call and kept for the life of the process; stopAll
     * does not touch it.
     */
    private static DownloadQueue downloadQueue;

    private CallServer() {
        requestQueue = NoHttp.newRequestQueue();
    }

    /**
     * Synchronized on the class, so two threads entering together cannot each build a separate
     * CallServer and queue.
     */
    public synchronized static CallServer getRequestInstance() {
        if (callServer == null) {
            callServer = new CallServer();
        }
        return callServer;
    }

    public static DownloadQueue getDownloadInstance() {
        if (downloadQueue == null)
            downloadQueue = NoHttp.newDownloadQueue();
        return downloadQueue;
    }

    /**
     * Reading the token and logging the parameters share one try block. If either throws, the
     * stack trace is printed and the request is still queued, possibly without the header. The
     * listener gets isCancelable true, so the user can dismiss the dialog (shown only when
     * isLoading), and dismissing it cancels the request.
     */
    public <T> void add(Context context, Request<T> request, HttpListener callback, boolean isLoading) {
        MultiValueMap paramKeyValues = request.getParamKeyValues();
        Set keySet = paramKeyValues.keySet();
        Iterator iterator;
        String accessToken;
        String key;
        accessToken = null;
        try {
            // The empty default stands for no saved token, and then no header is added.
            accessToken = SpUtils.getString(context, "access_TOKEN", "");
            if (!TextUtils.isEmpty(accessToken)) {
                request.addHeader("Authorization", accessToken);
                MyUtils.log("Authorization header set");
            }

            iterator = keySet.iterator();

            while (iterator.hasNext()) {
                key = (String) iterator.next();
                // Only the first value under each key is logged, and File values are skipped
                // rather than printed.
                if (!(paramKeyValues.getValue(key, 0) instanceof File)) {
                    MyUtils.log(key + "==" + paramKeyValues.getValue(key, 0));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // what is always 0 here, so the HttpListener cannot use what to tell apart requests sent
        // through this overload.
        requestQueue.add(0, request, new HttpResponseListener<>(context, request, callback, true, isLoading));
    }

    /**
     * Same token and logging steps as the boolean overload, but the dialog is always requested and
     * its text is set to title.
     */
    public <T> void add(Context context, Request<T> request, HttpListener callback, String title) {
        MultiValueMap paramKeyValues = request.getParamKeyValues();
        Set keySet = paramKeyValues.keySet();
        Iterator iterator;
        String accessToken;
        String key;
        accessToken = null;
        try {
            accessToken = SpUtils.getString(context, "access_TOKEN", "");
            if (!TextUtils.isEmpty(accessToken)) {
                request.addHeader("Authorization", accessToken);
                MyUtils.log("Authorization header set");
            }

            iterator = keySet.iterator();

            while (iterator.hasNext()) {
                key = (String) iterator.next();
                if (!(paramKeyValues.getValue(key, 0) instanceof File)) {
                    MyUtils.log(key + "==" + paramKeyValues.getValue(key, 0));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        requestQueue.add(0, request, new HttpResponseListener<>(context, request, callback, true, true, title));
    }

    /**
     * Adds no Authorization header and logs nothing. The caller's what comes back in the
     * HttpListener callbacks, and canCancel decides whether the dialog can be dismissed.
     */
    public <T> void add(Context context, int what, Request<T> request, HttpListener callback, boolean canCancel, boolean isLoading) {
        requestQueue.add(what, request, new HttpResponseListener<>(context, request, callback, canCancel, isLoading));
    }

    /**
     * Cancels every request in the shared queue that was tagged with an equal sign.
     */
    public void cancelBySign(Object sign) {
        requestQueue.cancelBySign(sign);
    }

    public void cancelAll() {
        requestQueue.cancelAll();
    }

    /**
     * A stopped queue runs nothing more, so the holder is dropped: the next getRequestInstance
     * starts a new queue.
     */
    public void stopAll() {
        requestQueue.stop();
        callServer = null;
    }
}
