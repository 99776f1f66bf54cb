/*
 * Lets the user write a reply to a product comment whose id arrives as the "id" intent extra,
 * reusing the feedback layout with its own title and hint. A tap on the submit view checks the
 * text, then posts it with the id to the reply endpoint. A success code posts a MessageEvent on
 * the default EventBus and closes the screen.
 */
package cn.selbelor.hongtaiyang.technician.activity.service;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ReplyActivity extends BaseActivity implements View.OnClickListener{

    private EditText et_fill_suggestion;
    /**
     * Comment id read from the intent in initData and sent as productCommentId; null if the extra
     * was not supplied.
     */
    private String id;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_feedback);
        setTitlePadding();
        setTitleText("回复");
    }

    @Override
    public void initViews() {

       et_fill_suggestion = (EditText) findViewById(R.id.et_fill_suggestion);
        et_fill_suggestion.setHint("请输入您的回复内容");

        findViewById(R.id.tv_feedback).setOnClickListener(this);
    }

    @Override
    public void initData() {

        id = getIntent().getStringExtra("id");
    }

    @Override
    public void onClick(View v) {
        // Because of the trim, text made only of spaces counts as empty and gets the toast instead
        // of a request.
        String content = et_fill_suggestion.getText().toString().trim();

        if (TextUtils.isEmpty(content)){
            MyUtils.showToast(mActivity, "请输入回复内容");
        }else {

            reply();
        }



    }

    private void reply() {
        Request<String> request = NoHttp.createStringRequest(Api.commentReply, RequestMethod.POST);
        request.add("productCommentId", id);
        // The box is read again here rather than passed in, so the request carries what it holds
        // when reply() runs.
        request.add("content", et_fill_suggestion.getText().toString().trim());

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // The server's message is shown whatever the code, so refusals that carry a
                    // message also reach the user.
                    MyUtils.showToast(mActivity, obj.optString("message"));
                    // Only code 100 counts as success; any other code, or a body that fails to
                    // parse, leaves the screen open so the reply can be edited and sent again.
                    if (obj.getInt("code") == 100) {
                        EventBus.getDefault().post(new MessageEvent(-11));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }
}
