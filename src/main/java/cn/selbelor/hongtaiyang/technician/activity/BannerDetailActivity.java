/*
 * Shows a server-supplied agreement page in a WebView. initData calls getAgreement, which sends a
 * GET with code registerWorker. On a code-100 reply it renders data.htmlContent into the web view
 * that initViews looked up. A tap on the tv_agree view posts a MessageEvent carrying flag over
 * EventBus and then closes the screen.
 */
package cn.selbelor.hongtaiyang.technician.activity;

import android.view.View;
import android.webkit.WebView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.WebUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerDetailActivity extends BaseActivity implements View.OnClickListener {

    private WebView web_agreement;
    /**
     * Private and only set here, so every MessageEvent posted from onClick carries 0.
     */
    private int flag = 0;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_web_detail);
        setTitlePadding();
    }

    @Override
    public void initViews() {
        web_agreement = findViewById(R.id.web_agreement);
    }

    @Override
    public void initData() {
        getAgreement();
    }

    /**
     * 获取协议信息
     *
     */
    public void getAgreement() {
        Request<String> request = NoHttp.createStringRequest(Api.ROOT_URL, RequestMethod.GET);
        request.add("code", "registerWorker");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String jsonString) {
                try {
                    // A reply that is not JSON throws JSONException, and so does a code-100 reply
                    // with no data object. The exception is only printed, so the page stays blank
                    // and no toast appears. optString gives an empty string when htmlContent is
                    // absent.
                    JSONObject object = new JSONObject(jsonString);
                    if (object.getInt("code") == 100) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        WebUtils.loadData(web_agreement, jsonObject.optString("htmlContent"));
                    } else {
                        MyUtils.showToast(mActivity, object.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // Logs the HTTP response code and the exception text, then tells the user the
                // network request failed.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_agree) {
            EventBus.getDefault().post(new MessageEvent(flag));
            finish();
        }
    }
}
