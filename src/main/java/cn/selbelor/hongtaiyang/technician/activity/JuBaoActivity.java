/*
 * Appeal form where the user enters a contact and the appeal text. A tap on tv_commit validates
 * both fields, and getMsgDetail then posts them to the server. A code-100 reply runs vocer, which
 * shows a centred confirmation and closes the screen. Any other reply or a network failure shows a
 * toast and keeps the form. initData does nothing, so the screen loads no data of its own.
 */
package cn.selbelor.hongtaiyang.technician.activity;

import android.text.TextUtils;
import android.view.Gravity;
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

import org.json.JSONException;
import org.json.JSONObject;

public class JuBaoActivity extends BaseActivity {

    private EditText et_fill_mark;
    private EditText et_fill_phone;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_jubao);
        setTitlePadding();
        setTitleText("申诉");
    }

    @Override
    public void initViews() {
        et_fill_mark = (EditText) findViewById(R.id.et_fill_mark);
        et_fill_phone = (EditText) findViewById(R.id.et_fill_phone);
        findViewById(R.id.tv_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The contact field is checked first, so with both fields empty only the contact
                // prompt appears. Whitespace-only input counts as empty because of trim.
                if (TextUtils.isEmpty(et_fill_phone.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "请输入您的联系方式");
                } else if (TextUtils.isEmpty(et_fill_mark.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "请输入您要申诉的内容！");
                } else {
                    getMsgDetail();
                }

            }
        });
    }

    /**
     * Called once the server has taken the appeal: the user sees this message and the screen
     * closes.
     */
    public void vocer() {
        // Centred through the gravity overload, and the screen closes straight after.
        MyUtils.showToast(mActivity, "我们将会对您申诉的内容进行落实，确认后给予恢复！", Gravity.CENTER);
        finish();
    }

    @Override
    public void initData() {

    }

    /**
     * 提交申诉内容
     *
     */
    public void getMsgDetail() {
        // The trimmed content and contact fields are sent.
        Request<String> request = NoHttp.createStringRequest(Api.newDetail, RequestMethod.POST);
        request.add("content", et_fill_mark.getText().toString().trim());
        request.add("mobile", et_fill_phone.getText().toString().trim());
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String jsonString) {
                // Only code 100 counts as sent; otherwise the server's message shows and the
                // screen stays open with what the user typed.
                try {
                    // A reply that is not JSON, or that lacks an integer code, throws and is only
                    // printed, so the user sees no message at all.
                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (jsonObject.getInt("code") == 100) {
                        vocer();
                    } else {
                        // optString gives an empty message rather than throwing when the server
                        // sends none.
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // The form is left as typed, so the user can retry with the same tap.
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }
}
