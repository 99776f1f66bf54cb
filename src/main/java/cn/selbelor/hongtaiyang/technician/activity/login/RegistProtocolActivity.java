/*
 * Shows one agreement or rule page chosen by the int extra "flag" (default 1), which sets the
 * title and the server parameter for the content request. getAgreement fetches HTML and loads it
 * into a WebView through WebUtils. When the "agree" extra is true (its default) and flag is 1, 2
 * or 4, an agree button is shown, starting disabled and grey, and a TimeUtils countdown is given
 * the button. Tapping it posts a MessageEvent carrying flag and closes the page. flag is read in
 * onCreateThisActivity, and initViews and getAgreement depend on it.
 */
package cn.selbelor.hongtaiyang.technician.activity.login;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.TimeUtils;
import cn.selbelor.hongtaiyang.technician.utils.WebUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户协议、隐私政策等协议及规则页
 */

public class RegistProtocolActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A flag value with no branch, such as 8, leaves the title unset and sends the request with
     * neither flag nor code.
     */
    private int flag;
    private WebView web_agreement;
    private TextView tv_agree;
    private TimeUtils time;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_agreement);
        flag = getIntent().getIntExtra("flag", 1);
        if (flag == 2) {
            setTitleText("隐私政策");
        } else if (flag == 1) {
            setTitleText("用户协议");
        } else if (flag == 3) {
            setTitleText("订单收费和准则");
        } else if (flag == 4) {
            setTitleText("更换手机号协议");
        }  else if (flag == 5) {
            setTitleText("分享活动规则");
        }  else if (flag == 6) {
            setTitleText("提现规则");
        } else if (flag ==7){
            setTitleText("一键报警使用条款");
        } else if (flag == 10) {
            setTitleText("门店绑定规则及协议");
        }
        setTitlePadding();
    }

    @Override
    public void initViews() {
        web_agreement = (WebView) findViewById(R.id.web_agreement);
        tv_agree = (TextView) findViewById(R.id.tv_agree);
        boolean agree = getIntent().getBooleanExtra("agree", true);
        if (agree) {
            // Only these three pages can show the agree button; every other page hides it even
            // when agree is true.
            if (flag == 1 || flag == 2 || flag == 4) {
                tv_agree.setOnClickListener(this);
                tv_agree.setBackgroundResource(R.drawable.grey_round);
                // After this line, the only code here that works with the button is TimeUtils,
                // which startCount hands the view.
                tv_agree.setEnabled(false);
                tv_agree.setVisibility(View.VISIBLE);
                startCount(tv_agree);
            } else {
                tv_agree.setVisibility(View.GONE);
            }
        } else {
            tv_agree.setVisibility(View.GONE);
        }

    }

    private void startCount(TextView textview) {//倒计时
        // A total of 5000 and a step of 1000 are passed along with flag; what TimeUtils does with
        // them is decided inside that class.
        time = new TimeUtils(mActivity, 5000, 1000, textview, flag);
        time.start();

    }

    @Override
    public void initData() {
        getAgreement();
    }

    public void getAgreement() {
        Request<String> request = NoHttp.createStringRequest(Api.getHtml, RequestMethod.POST);
        // Local page numbers differ from the server's: for example, local 1 sends flag "2" and
        // local 6 sends flag "7", while pages 3 and 5 send a named code instead of a flag.
        if (flag == 1) {
            request.add("flag", "2");
        } else if (flag == 2) {
            request.add("flag", "3");
        } else if (flag == 3) {
            request.add("code", "orderRule");
        } else if (flag == 4) {
            request.add("flag", "14");
        } else if (flag == 5) {
            request.add("code", "shareInviteRule");
        } else if (flag == 6) {
            request.add("flag", "7");
        } else if (flag == 7) {
            request.add("flag", "13");
        } else if (flag == 10) {
            request.add("flag", "18");
        }


        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 100) {
                        JSONObject object = json.getJSONObject("data");
                        // Any code other than 100 shows the server's message, and a JSONException
                        // is only printed, so the WebView stays empty.
                        WebUtils.loadData(web_agreement, object.optString("content"));
                    } else {
                        MyUtils.showToast(mActivity, json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");

            }
        }, true);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_agree) {
            // Posting flag as the event type tells the listener which document was accepted; for
            // example, the privacy page posts type 2.
            EventBus.getDefault().post(new MessageEvent(flag));
            finish();
        }
    }
}
