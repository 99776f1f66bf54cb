/*
 * Confirmation screen for leaving the bound shop. initData loads HTML text from the getHtml
 * endpoint into the WebView. Cancel just closes the screen. Confirm posts the shop id from the
 * launching Intent's "id" extra to waiterUnbindShop; on a success code it posts a MessageEvent
 * carrying 99 on the default EventBus and then closes, so registered subscribers hear of the
 * unbind before this screen goes away.
 */
package cn.selbelor.hongtaiyang.technician.activity.mine;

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

/**
 * 解绑门店
 */
public class UnbindConfirmActivity extends BaseActivity implements View.OnClickListener {

    private WebView web_content;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_unbind_confirm);
        setTitlePadding();
        setTitleText("解绑门店");
    }

    @Override
    public void initViews() {
        web_content = (WebView) findViewById(R.id.web_content);
        findViewById(R.id.tv_cancel_unbind).setOnClickListener(this);
        findViewById(R.id.tv_confirm_unbind).setOnClickListener(this);
    }

    @Override
    public void initData() {
        Request<String> request = NoHttp.createStringRequest(Api.getHtml, RequestMethod.POST);
        // The page is chosen by this flag, which is sent as the string "17".
        request.add("flag", "17");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // optString returns "" when content is missing, so the WebView is then
                        // loaded with empty data instead of failing.
                        String content = data.optString("content");
                        // A non-100 code or a malformed reply leaves the WebView blank; only a
                        // non-100 code shows a toast, while a parse error is just logged.
                        WebUtils.loadData(web_content, content);
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString() );
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel_unbind:
                finish();
                break;
            case R.id.tv_confirm_unbind:
                Request<String> request = NoHttp.createStringRequest(Api.waiterUnbindShop, RequestMethod.POST);
                // The id is read from the launching Intent at tap time; if the caller supplied no
                // "id" extra, getStringExtra returns null and that null is what gets added.
                request.add("shopId", getIntent().getStringExtra("id"));
                CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
                    @Override
                    public void onSucceed(int what, String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The message toast appears before the code is checked, so failures
                            // are reported too and the screen stays open for another try.
                            MyUtils.showToast(mActivity, jsonObject.getString("message"));
                            if (jsonObject.getInt("code") == 100) {
                                // The event is posted before finish so subscribers get it while
                                // this screen is still finishing; nothing is posted on failure.
                                EventBus.getDefault().post(new MessageEvent(99));
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int what, Response response) {
                        MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString() );
                        MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
                    }
                }, true);
                break;
        }
    }
}
