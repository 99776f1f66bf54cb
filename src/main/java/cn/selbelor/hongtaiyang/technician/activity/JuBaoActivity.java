package cn.selbelor.hongtaiyang.technician.activity;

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
                // The phone field is checked before the content field, so only the first empty
                // field's toast is shown.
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
     * Called on both success and failure, so the user always sees this message and the screen
     * always closes.
     */
    public void vocer() {
        MyUtils.showToast(mActivity, "我们将会对您申诉的内容进行落实，确认后给予恢复！", 17);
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
        // Only the trimmed content field is sent.
        Request<String> request = NoHttp.createStringRequest(Api.newDetail, RequestMethod.POST);
        request.add("content", et_fill_mark.getText().toString().trim());
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String jsonString) {
                // The response body is not read, so a server error code still counts as sent.
                vocer();
            }

            @Override
            public void onFailed(int what, Response response) {
                vocer();
            }
        }, true);
    }
}
