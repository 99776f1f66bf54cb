/*
 * Receives the request's what together with the body text on success, or the raw response on
 * failure.
 */
package cn.selbelor.hongtaiyang.technician.nohttp;

import com.yanzhenjie.nohttp.rest.Response;

public interface HttpListener {

    void onSucceed(int what, String response);

    void onFailed(int what, Response<String> response);

}
