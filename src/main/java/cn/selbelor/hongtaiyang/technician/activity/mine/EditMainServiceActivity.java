/*
 * Lets the user edit their main service text. initViews pre-fills the field from the "mainServer"
 * preference. A tap on commit posts the trimmed text to Api.upUserInfo under "mainServer". On code
 * 100 the activity returns result code 12, with the text in the "service" extra, and finishes.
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

public class EditMainServiceActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_service_name;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_edit_main_service);
        setTitlePadding();
        setTitleText("修改主营服务");
    }

    @Override
    public void initViews() {
        et_service_name = findViewById(R.id.et_service_name);
        String mainService = SpUtils.getString(mActivity, "mainServer", "");
        et_service_name.setText(mainService);
        findViewById(R.id.tv_commit).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // The text is trimmed, so input made only of spaces counts as empty. It is final because
        // the response callback reads it.
        final String mainService = et_service_name.getText().toString().trim();
        if (TextUtils.isEmpty(mainService)) {
            MyUtils.showToast(mActivity, "请输入主营服务");
            return;
        }
        Request<String> request = NoHttp.createStringRequest(Api.upUserInfo, RequestMethod.POST);
        request.add("mainServer", mainService);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject respObj = new JSONObject(response);
                    // getString throws when "message" is missing, and the JSONException catch then
                    // skips setting the result.
                    String msg = respObj.getString("message");
                    // The server message is shown for every code, before the success check.
                    MyUtils.showToast(mActivity, msg);
                    int code = respObj.getInt("code");
                    if (code == 100) {
                        // The cached "mainServer" preference is not updated here; the new text
                        // leaves only through this result intent.
                        EditMainServiceActivity.this.setResult(12, new Intent().putExtra("service", mainService));
                        EditMainServiceActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // Logs the response code and the exception's text before telling the user.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }
}
