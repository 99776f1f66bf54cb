/*
 * Shows a message body in a WebView, taken either from the server by message id or directly from
 * HTML passed in the intent. initData picks the source. getMsgDetail posts the id and loads the
 * returned content, or toasts the server's message. A click on the agree view posts a MessageEvent
 * carrying flag to EventBus and closes the screen.
 */
package cn.selbelor.hongtaiyang.technician.activity.msg;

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

public class MsgDetailActivity extends BaseActivity implements View.OnClickListener {
    private WebView web_agreement;
    private int flag;
    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_web_detail);
        setTitlePadding();
    }

    @Override
    public void initViews() {
        web_agreement=findViewById(R.id.web_agreement);
    }

    @Override
    public void initData() {
        // An "id" extra wins over "content" even when both are present; with neither extra the
        // WebView is left empty.
        if (getIntent().hasExtra("id")){
            getMsgDetail();
        }else {
            if (getIntent().hasExtra("content")){
                WebUtils.loadData(web_agreement,getIntent().getStringExtra("content"));
            }
        }
    }

    public void getMsgDetail() {
        Request<String> request = NoHttp.createStringRequest(Api.newDetail, RequestMethod.POST);
        // The intent's "id" extra is sent under the key newsId.
        request.add("newsId", getIntent().getStringExtra("id"));
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String string) {
                try {
                    JSONObject object = new JSONObject(string);
                    // 100 is the success code for this endpoint; any other code only toasts the
                    // server's message. A missing code, data or message key throws JSONException,
                    // which is printed and leaves the page blank.
                    if (object.getInt("code")==100) {
                        JSONObject data = object.getJSONObject("data");
                        // optString gives an empty string when data has no content key, so an
                        // empty page is loaded rather than an error.
                        WebUtils.loadData(web_agreement,data.optString("content"));
                    } else {
                        MyUtils.showToast(mActivity, object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                // A network failure only logs and toasts; nothing is retried and the WebView stays
                // as it was.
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
