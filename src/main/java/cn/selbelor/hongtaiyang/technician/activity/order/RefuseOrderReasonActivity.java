/*
 * Collects a reason for refusing the order named by the intent's "id" extra. initData fetches
 * reason tags with flag 4 and draws them as chips. Tapping a chip appends its text, wrapped in
 * curly quotes, to the reason box, with no selection state kept. The submit button sends the
 * trimmed text as refuseRemark, and on code 100 it posts MessageEvent(8) and finishes.
 */
package cn.selbelor.hongtaiyang.technician.activity.order;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.weidgt.HorizontalLearLayout;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class RefuseOrderReasonActivity extends BaseActivity implements View.OnClickListener {

    private HorizontalLearLayout hll_tags;
    private EditText et_fill_suggestion;
    /**
     * Tag names from the server, in response order; showTags builds one chip per entry.
     */
    private List<String> tagList = new ArrayList<>();

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_refuse_order_reason);
        setTitlePadding();
        setTitleText("拒绝接单原因");
    }

    @Override
    public void initViews() {
        hll_tags = findViewById(R.id.hll_tags);
        et_fill_suggestion = findViewById(R.id.et_fill_suggestion);
        // Only tv_feedback registers this activity as a listener, so onClick needs no id check.
        findViewById(R.id.tv_feedback).setOnClickListener(this);

    }

    @Override
    public void initData() {
        getTags();
    }

    //获取拒单原因标签
    private void getTags() {
        Request<String> request = NoHttp.createStringRequest(Api.getTag, RequestMethod.POST);
        // Flag 4 picks this screen's tag set from the endpoint that the review screen calls with
        // flag 1.
        request.add("flag", 4);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int i, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Code 100 means success; otherwise the server message is toasted and no chips
                    // are drawn.
                    if (object.getInt("code") == 100) {
                        JSONArray array = object.getJSONArray("data");
                        for (int j = 0; j < array.length(); j++) {
                            // Appended without clearing; showTags draws whatever tagList
                            // holds.
                            tagList.add(array.getJSONObject(j).optString("tagName"));
                        }
                        showTags();
                    } else {
                        MyUtils.showToast(mActivity, object.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int i, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    //填充标签
    private void showTags() {
        // Clears existing chips before rebuilding from tagList.
        hll_tags.removeAllViews();
        for (int i = 0; i < tagList.size(); i++) {
            View view = View.inflate(mActivity, R.layout.linearitem_search_text, null);
            TextView tv_word_content = view.findViewById(R.id.tv_word_content);
            tv_word_content.setText(tagList.get(i));
            tv_word_content.setBackgroundResource(R.drawable.cd6_line_round);
            tv_word_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String mark = tv_word_content.getText().toString().trim();
                    // Each tap appends again, so tapping the chip for tag X twice inserts “X”“X”.
                    et_fill_suggestion.append("“" + mark + "”");
                }
            });
            hll_tags.addView(view);
        }
    }


    @Override
    public void onClick(View view) {
        // Chip text reaches the request only through this box, so submitting requires non-blank
        // text here.
        if (TextUtils.isEmpty(et_fill_suggestion.getText().toString().trim())) {
            MyUtils.showToast(mActivity, "请输入拒单缘由");
            return;
        }

        Request<String> request = NoHttp.createStringRequest(Api.refuseOrder, RequestMethod.POST);
        request.add("orderId", getIntent().getStringExtra("id"));
        request.add("refuseRemark", et_fill_suggestion.getText().toString().trim());
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int i, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The server message is shown for both success and error codes.
                    MyUtils.showToast(mActivity, object.optString("message"));
                    if (object.getInt("code") == 100) {
                        // Same event value as the review screen, posted before finish.
                        EventBus.getDefault().post(new MessageEvent(8));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int i, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }
}
