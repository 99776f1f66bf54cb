/*
 * Lets the user edit their nickname. The field is pre-filled from the "nickName" preference. A tap
 * on commit posts the trimmed text to Api.upNickName under "nickName". On code 100 the new name is
 * written back to that preference, returned as result code 11, and the activity finishes. Other
 * codes show the server's message, and the activity stays open for another try.
 */
package cn.selbelor.hongtaiyang.technician.activity.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EditNicknameActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_nickname;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_edit_nickname);
        setTitlePadding();
        setTitleText("修改昵称");
    }

    @Override
    public void initViews() {
        et_nickname = findViewById(R.id.et_nickname);
        String nickName = SpUtils.getString(mActivity, "nickName", "");
        et_nickname.setText(nickName);
        findViewById(R.id.tv_commit).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // The text is trimmed first, so whitespace-only input is rejected by the empty check
        // below.
        String nickName = et_nickname.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            MyUtils.showToast(mActivity, "请输入昵称");
            return;
        }
        Request<String> request = NoHttp.createStringRequest(Api.upNickName, RequestMethod.POST);
        request.add("nickName", nickName);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject respObj = new JSONObject(response);
                    // Read before the code check, so a missing "message" throws and nothing else
                    // happens, even when the code is 100.
                    String msg = respObj.getString("message");
                    int code = respObj.getInt("code");
                    if (code == 100) {
                        // The "data" string is shown only when "message" is empty; for example, an
                        // empty message with data "ok" toasts "ok".
                        String data = respObj.getString("data");
                        MyUtils.showToast(mActivity, TextUtils.isEmpty(msg) ? data : msg);
                        // Request 11 of EditPersonInfoActivity reads the "nickname" extra.
                        SpUtils.putData(mActivity, "nickName", nickName);
                        setResult(11, new Intent().putExtra("nickname", nickName));
                        EditNicknameActivity.this.finish();
                    } else {
                        // On failure codes the activity stays open, the field keeps the user's
                        // text, and the preference is left unchanged.
                        MyUtils.showToast(mActivity, respObj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // Logs the response code and the exception's text before showing the fixed network
                // message.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }
}
