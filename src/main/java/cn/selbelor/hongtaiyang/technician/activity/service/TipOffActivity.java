/*
 * Lets the user report a comment. The text typed into the reused feedback layout is posted along
 * with the id extra from the launching Intent, sent as productCommentId. Input that is blank after
 * trimming gets a toast and no request. Any reply that parses shows the server message, and the
 * screen closes only on code 100.
 */
package cn.selbelor.hongtaiyang.technician.activity.service;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONObject;

/**
 * 举报页
 */

public class TipOffActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_fill_suggestion;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_feedback);
        setTitlePadding();
        setTitleText("举报");
    }

    @Override
    public void initViews() {
        et_fill_suggestion = (EditText) findViewById(R.id.et_fill_suggestion);
        // The layout is shared with the feedback screen, so the hint is replaced here to ask for
        // report content instead.
        et_fill_suggestion.setHint("请输入您的举报内容");

        // Only this button is registered with the activity as its listener, so onClick does not
        // need to check which view was clicked.
        findViewById(R.id.tv_feedback).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        // Trimming means input such as three spaces counts as empty and is never sent.
        if (TextUtils.isEmpty(et_fill_suggestion.getText().toString().trim())) {
            MyUtils.showToast(mActivity, "请输入您要举报的内容");
        } else {
            Request<String> request = NoHttp.createStringRequest(Api.report, RequestMethod.POST);
            request.add("productCommentId", getIntent().getStringExtra("id"));
            // The same trimmed text that passed the empty check is what gets submitted.
            request.add("reportMsg", et_fill_suggestion.getText().toString().trim());
            CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
                @Override
                public void onSucceed(int what, String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The toast comes before the code check, so the server's message is shown
                        // on rejections as well as on success.
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                        if (jsonObject.getInt("code") == 100) {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int what, Response response) {
                    // The HTTP response code and the exception text are logged before the generic
                    // network-error toast is shown.
                    MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());

                    MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
                }
            }, true);
        }

    }
}
