/*
 * Shows the technician's deposit status, the deposit amount, and a pay entry that is visible only
 * while the deposit is unpaid. Each time the screen resumes it fires two independent requests.
 * getMyDeposit reads the user's deposit record and sets the state label and the bottom bar.
 * getPrice reads a configured deposit value. Both callbacks share tvState and tvPrice. Because
 * getPrice checks the label text before writing the price, the two responses can arrive in either
 * order, and whichever of them writes tvPrice last decides what is shown.
 */
package cn.selbelor.hongtaiyang.technician.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.login.IntoStationActivity;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.HttpUtil;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDepositActivity extends BaseActivity {

    private TextView tvState;
    private LinearLayout llBottom;
    private LinearLayout llAliPay;
    private ImageView ivAli;
    private LinearLayout llWxPay;
    private ImageView ivWx;
    private LinearLayout llBcPay;
    private ImageView ivBc;
    private TextView tvPay;
    private TextView tvPrice;
    private RelativeLayout rlTitle;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvRighttext;
    private ImageView ivRightImg2;
    private ImageView ivRightimg;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_deposit_manage);
        setTitlePadding();
        setTitleText("我的保证金");
    }

    @Override
    public void initViews() {
        rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRighttext = (TextView) findViewById(R.id.tv_righttext);
        ivRightImg2 = (ImageView) findViewById(R.id.iv_right_img2);
        ivRightimg = (ImageView) findViewById(R.id.iv_rightimg);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvState = (TextView) findViewById(R.id.tv_state);
        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        llAliPay = (LinearLayout) findViewById(R.id.ll_ali_pay);
        ivAli = (ImageView) findViewById(R.id.iv_ali);
        llWxPay = (LinearLayout) findViewById(R.id.ll_wx_pay);
        ivWx = (ImageView) findViewById(R.id.iv_wx);
        llBcPay = (LinearLayout) findViewById(R.id.ll_bc_pay);
        ivBc = (ImageView) findViewById(R.id.iv_bc);
        tvPay = (TextView) findViewById(R.id.tv_pay);

        // Hidden until a deposit response reports state "0", so nothing offers payment before the
        // status is known.
        llBottom.setVisibility(View.GONE);
        // The pay button does not start a payment here; it only opens IntoStationActivity, and
        // onResume reloads the status when the user comes back.
        tvPay.setOnClickListener(view -> startActivity(new Intent(mActivity, IntoStationActivity.class)));
    }

    private void getMyDeposit() {
        Map<String, Object> params = new HashMap<>();
        // The stored user id is sent as the only parameter, falling back to an empty string when
        // none is saved.
        params.put("userId", SpUtils.getString(mActivity, "user_id", ""));
        HttpUtil.postRequest(mActivity, Api.myDeposit, params, new HttpUtil.OnRequestCallback() {
            @Override
            public void onSuccess(String value) {
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    JSONObject data = jsonObject.optJSONObject("data");
                    String money = data.optString("money");
                    String state = data.optString("state");
                    // Only the exact string "0" counts as unpaid; any other value, including a
                    // missing state read as "", shows paid and hides the bottom bar, e.g. state
                    // "1" gives "已缴纳" with llBottom GONE.
                    tvState.setText("0".equals(state) ? "未缴纳" : "已缴纳");
                    llBottom.setVisibility("0".equals(state) ? View.VISIBLE : View.GONE);
                    // getPrice writes tvPrice only while the deposit is not known to be paid, so a
                    // paid deposit keeps showing the user's own amount.
                    tvPrice.setText(money);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                MyUtils.showToast(mActivity, error);
            }
        });
    }

    private void getPrice() {
        Request<String> request = NoHttp.createStringRequest(Api.getPar, RequestMethod.POST);

        request.add("flag", "7");

        // 将Request添加到队列中
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A code of 100 means success; any other code shows the server's message and
                    // leaves the price untouched.
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // contentEquals compares the label's current CharSequence, so if the
                        // deposit reply has already set "已缴纳", this reply does not overwrite the
                        // paid amount; "未缴纳" or the layout's initial text lets it through.
                        if (!"已缴纳".contentEquals(tvState.getText()))
                            tvPrice.setText(MyUtils.get2Point(data.optString("parValue")));

                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int what, Response response) {
                // Failures are logged with the HTTP code and exception, and the user gets a fixed
                // network-error toast.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        getMyDeposit();
        getPrice();
    }
}
