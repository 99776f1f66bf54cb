/*
 * Shows a customer's refund request for one order and lets the technician accept or refuse it with
 * a written reply. initData fetches the refund record by the intent's "id". It fills in the
 * customer's cause and images, and then either the answer buttons or the earlier decision,
 * depending on waiterRefundState. A button click requires a non-empty reply, then answerRefund
 * posts the order id, reply and a 1 or 0 flag. On success it broadcasts MessageEvent(8) and
 * closes. The id field is set in initData and read in answerRefund, so replies depend on initData
 * having run.
 */
package cn.selbelor.hongtaiyang.technician.activity.order;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.adapter.JustShowImageAdapter;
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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 退款信息
 */

public class BackMoneyInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The order id from the intent's "id" extra, shared by the fetch and the reply request.
     */
    private String id;

    private EditText et_fill_mark, et_technician_feedback;
    private TextView tv_replay_result;
    private View ll_btn_layout;
    private GridView iv_select_imgs;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_back_money_info2);
        setTitlePadding();
        setTitleText("订单退款");
    }

    @Override
    public void initViews() {
        et_fill_mark = findViewById(R.id.et_fill_mark);
        et_technician_feedback = findViewById(R.id.et_technician_feedback);
        tv_replay_result = findViewById(R.id.tv_replay_result);
        ll_btn_layout = findViewById(R.id.ll_btn_layout);
        iv_select_imgs = findViewById(R.id.iv_select_imgs);

        findViewById(R.id.tv_accept).setOnClickListener(this);
        findViewById(R.id.tv_refuse).setOnClickListener(this);
    }

    @Override
    public void initData() {
        id = getIntent().getStringExtra("id");
        Request<String> request = NoHttp.createStringRequest(Api.refundInfo, RequestMethod.POST);
        request.add("orderId", id);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 100) {
                        JSONObject data = object.getJSONObject("data");
                        // optString yields "" for a missing key, so a missing state counts as
                        // unanswered, the same as "-1".
                        String status = data.optString("waiterRefundState");

                        String waiterRefundRemark = data.optString("waiterRefundRemark");
                        et_fill_mark.setText(data.optString("refundCause"));

                        //判断退款申请的状态
                        if (TextUtils.isEmpty(status)||status.equals("-1")) {
                            // Unanswered: the accept and refuse buttons show, the result line
                            // hides and the reply box stays editable.
                            ll_btn_layout.setVisibility(View.VISIBLE);
                            tv_replay_result.setVisibility(View.GONE);
                            et_technician_feedback.setEnabled(true);
                        } else {
                            // Already answered: buttons hidden, reply box locked with the earlier
                            // remark. "0" maps to refused and "1" to accepted; any other value
                            // shows the result line with whatever text it already had.
                            ll_btn_layout.setVisibility(View.GONE);
                            tv_replay_result.setVisibility(View.VISIBLE);
                            et_technician_feedback.setEnabled(false);
                            et_technician_feedback.setText(waiterRefundRemark);
                            if(status.equals("0")){
                                tv_replay_result.setText("已拒绝用户退款申请");
                            }else if(status.equals("1")){
                                tv_replay_result.setText("已接受用户退款申请");
                            }
                        }

                        // refundImage holds a JSON array encoded as a string. For example
                        // "[{\"url\":\"a.jpg\"}]" yields the list ["a.jpg"], and an element
                        // without url adds "". When the field is empty the grid gets no adapter. A
                        // malformed array jumps to the catch after the fields above are already
                        // filled.
                        if (!TextUtils.isEmpty(data.optString("refundImage"))) {
                            JSONArray ary = new JSONArray(data.optString("refundImage"));
                            List<String> list = new ArrayList<>();
                            for (int i = 0; i < ary.length(); i++) {
                                JSONObject json = ary.getJSONObject(i);
                                String img = json.optString("url");
                                list.add(img);
                            }
                            iv_select_imgs.setAdapter(new JustShowImageAdapter(mActivity, list, true));
                        }
                    } else {
                        // Here a missing message key gives an empty toast instead of an exception.
                        MyUtils.showToast(mActivity, object.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    @Override
    public void onClick(View view) {
        // The check runs before the switch, so it guards both buttons. It tests the untrimmed
        // text, while answerRefund sends the trimmed text.
        if (TextUtils.isEmpty(et_technician_feedback.getText().toString())) {
            MyUtils.showToast(mActivity, "请填写回复内容");
            return;
        }
        switch (view.getId()) {
            case R.id.tv_accept:  //同意
                answerRefund(1);
                break;
            case R.id.tv_refuse: //拒绝
                answerRefund(0);
                break;
        }
    }

    /**
     * flag 1 accepts and 0 refuses, matching the two buttons in onClick and the "1"/"0" states
     * read back in initData.
     */
    private void answerRefund(int flag) {
        Request<String> request = NoHttp.createStringRequest(Api.refund, RequestMethod.POST);
        request.add("orderId", id);
        request.add("msg", et_technician_feedback.getText().toString().trim());
        request.add("flag", flag);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int i, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The server's message is toasted whatever the code, so a rejected reply still
                    // shows its reason.
                    MyUtils.showToast(mActivity, object.optString("message"));
                    if (object.getInt("code") == 100) {
                        // Only on code 100 are listeners told through MessageEvent(8) and the
                        // screen closed. Otherwise it stays open so the technician can try again.
                        EventBus.getDefault().post(new MessageEvent(8));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int i, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }
}
