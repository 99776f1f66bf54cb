/*
 * Shows the platform's about page. Once the layout and title are set, initData posts flag 5 to the
 * HTML endpoint and renders the returned HTML content into the WebView that initViews looked up.
 * Any response code other than 100 shows the server's message as a toast, and a network failure
 * logs the status and shows a generic toast.
 */
package cn.selbelor.hongtaiyang.technician.activity.setting;

import android.webkit.WebView;

import cn.selbelor.hongtaiyang.technician.R;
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

import org.json.JSONException;
import org.json.JSONObject;

public class AboutTemplateActivity extends BaseActivity {


    /**
     * Looked up in initViews and filled only after the request succeeds, so the page stays blank
     * until then and after any error.
     */
    private WebView web_agreement;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_webview);
        setTitlePadding();
        setTitleText("关于平台");
    }

    @Override
    public void initViews() {
        web_agreement = (WebView) findViewById(R.id.web_agreement);
    }

    @Override
    public void initData() {

        Request<String> request = NoHttp.createStringRequest(Api.getHtml, RequestMethod.POST);
        // The flag value selects which stored page the endpoint returns.
        request.add("flag", "5");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Code 100 is the only value treated as success; the content is read with
                    // optString, so a missing content field loads an empty string instead of
                    // throwing.
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        WebUtils.loadData(web_agreement, data.optString("content"));

                    } else {
                        MyUtils.showToast(mActivity, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing code, data or message field ends here and is
                    // only logged, which leaves the page empty.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);

    }


}
