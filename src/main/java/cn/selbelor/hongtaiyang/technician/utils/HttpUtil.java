/*
 * Sends a POST form request through CallServer and sorts the reply into success or failure for the
 * caller. The body is parsed as JSON: code 100 hands the whole raw string to onSuccess, any other
 * code hands the message field to onFail, and an unparsable body or a network error sends fixed
 * text to onFail.
 */
package cn.selbelor.hongtaiyang.technician.utils;

import android.app.Activity;

import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class HttpUtil {

    public interface OnRequestCallback {
        /**
         * code为100时回调整个返回内容
         */
        void onSuccess(String response);

        /**
         * 其他code回调服务器的message，网络失败回调提示文字
         */
        void onFail(String message);
    }

    public static void postRequest(Activity activity, String url, Map<String, ?> params, final OnRequestCallback callback) {
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        // Null params sends no fields; each value becomes text through String.valueOf, so a null
        // value is sent as "null".
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                request.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        CallServer.getRequestInstance().add(activity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // optInt gives 0 when code is absent, so such a reply goes to onFail, with
                    // optString's empty string if message is missing too.
                    if (object.optInt("code") == 100) {
                        callback.onSuccess(response);
                    } else {
                        callback.onFail(object.optString("message"));
                    }
                } catch (JSONException e) {
                    callback.onFail("数据异常");
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException());
                callback.onFail("网络访问失败，请检查网络");
            }
        }, true);
    }
}
