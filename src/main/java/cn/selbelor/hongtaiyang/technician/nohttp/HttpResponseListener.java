/*
 * Adapts NoHttp's per-request OnResponseListener callbacks to an HttpListener and shows an
 * optional WaitDialog between onStart and onFinish. Dismissing the dialog, whether the user does
 * it or onFinish does, calls cancel on the request. On success the body is parsed as JSON, and an
 * error value of invalid_token posts a MessageEvent(91) on EventBus and clears JPush notifications
 * instead of calling the caller. Any other body, including one that is not JSON, goes to
 * HttpListener.onSucceed as a string.
 */
package cn.selbelor.hongtaiyang.technician.nohttp;

import android.app.Activity;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;
import cn.selbelor.hongtaiyang.technician.dialog.WaitDialog;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseListener<T> implements OnResponseListener<T> {
    private Request<?> mRequest;
    private HttpListener callback;
    private Context context;
    /**
     * Non-null only when a context was given and isLoading was true; every show and dismiss checks
     * for null so requests without a dialog pass through.
     */
    private WaitDialog mdialog;
    private boolean isLoading;

    /**
     * @param request        请求对象
     * @param isLoading      是否显示dialog
     * @param isCancelable   是否允许用户取消请求
     */
    public HttpResponseListener(Context context, Request<?> request, HttpListener callback, boolean isCancelable, boolean isLoading) {
        this.mRequest = request;
        this.context = context;
        if (context != null && isLoading) {
            mdialog = new WaitDialog(context);
            mdialog.setCancelable(isCancelable);
            // Any dismissal cancels the request, so a user backing out of the dialog stops the
            // network call.
            mdialog.setOnDismissListener(dialogInterface -> mRequest.cancel());
        }

        this.callback = callback;
        this.isLoading = isLoading;
    }


    /**
     * Same as the five-argument constructor, plus setText(title) on the dialog.
     */
    public HttpResponseListener(Context context, Request<?> request, HttpListener callback, boolean isCancelable, boolean isLoading, String title) {
        this.mRequest = request;
        this.context = context;
        if (context != null && isLoading) {
            mdialog = new WaitDialog(context);
            mdialog.setCancelable(isCancelable);
            mdialog.setOnDismissListener(dialogInterface -> mRequest.cancel());
            mdialog.setText(title);
        }

        this.callback = callback;
        this.isLoading = isLoading;
    }

    /**
     * 开始请求, 这里显示等待对话框
     */
    @Override
    public void onStart(int what) {
        // Avoid a window leak
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Returning here only skips the dialog; the request itself still runs and its
            // callbacks still fire.
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }
        if (isLoading) {
            if (mdialog != null && !mdialog.isShowing()) {
                mdialog.show();
            }
        }
    }

    /**
     * 结束请求, 关闭dialog
     */
    @Override
    public void onFinish(int what) {
        if (isLoading) {
            if (mdialog != null && mdialog.isShowing()) {
                mdialog.dismiss();
            }
        }
    }

    /**
     * 成功回调
     */
    @Override
    public void onSucceed(int what, Response<T> response) {
        if (callback != null) {
            // Assumes the request yields String bodies; any other T throws ClassCastException
            // here, before the callback.
            String body = (String) response.get();
            try {
                //解析json获取状态码
                JSONObject jsonObject = new JSONObject(body);
                // optString gives an empty string when error is absent, so normal bodies fall
                // through to the callback.
                String code = jsonObject.optString("error");
                // 根据不同状态码进行不同操作
                if (code.equals("invalid_token")) {
                    //token失效
                    EventBus.getDefault().post(new MessageEvent(91));
                    if (MyApplication.mApplication != null)
                        JPushInterface.clearAllNotifications(MyApplication.mApplication);
                    return;
                }

            } catch (JSONException e) {
                // A body that is not a JSON object only prints this trace and is still delivered
                // to the callback unchanged.
                e.printStackTrace();
            }
            MyUtils.log("解密后：" + body);
            callback.onSucceed(what, body);
        }
    }

    /**
     * 失败回调
     */
    @Override
    public void onFailed(int what, Response<T> response) {
        MyUtils.log("访问失败");
        if (callback != null) {
            // Raw cast so the Response<T> fits the Response<String> parameter of HttpListener.
            callback.onFailed(what, (Response) response);
        }
    }

}
