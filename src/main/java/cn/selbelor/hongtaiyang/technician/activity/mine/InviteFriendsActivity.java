/*
 * Shows an invitation page loaded as HTML from the server and offers two invite buttons, one for
 * technicians and one for users. The first tap on either button fetches the invite share data and
 * caches it in inviteArr, then opens the share dialog. Later taps reuse the cached array. The
 * title bar's right text opens the list of invited users, and share results coming back through
 * onActivityResult are passed on to the Umeng share SDK.
 */
package cn.selbelor.hongtaiyang.technician.activity.mine;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.dialog.InviteWindowDialog;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.WebUtils;

import com.umeng.socialize.UMShareAPI;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener {

    private WebView web_agreement;
    /**
     * Null until the first successful friendQR fetch; after that it is never refetched for this
     * activity, so both buttons share one download.
     */
    private JSONArray inviteArr;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_invite);
        setTitlePadding();
        setTitleText("邀请好友");
        TextView tv_rightText = (TextView) findViewById(R.id.tv_righttext);
        tv_rightText.setVisibility(View.VISIBLE);
        tv_rightText.setText("我邀请的用户");
        tv_rightText.setOnClickListener(this);

    }


    @Override
    public void initViews() {
        web_agreement = (WebView) findViewById(R.id.web_agreement);
        findViewById(R.id.tv_invite_technician).setOnClickListener(this);
        findViewById(R.id.tv_invite_user).setOnClickListener(this);

    }

    @Override
    public void initData() {
        // Flag "12" selects which HTML page the server returns; only code 100 loads its "content"
        // into the WebView.
        Request<String> request = NoHttp.createStringRequest(Api.getHtml, RequestMethod.POST);
        request.add("flag", "12");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 100) {
                        JSONObject data = object.getJSONObject("data");
                        WebUtils.loadData(web_agreement, data.optString("content"));
                    } else {
                        MyUtils.showToast(mActivity, object.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n" + "数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");

            }
        }, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_righttext:
                startActivity(new Intent(mActivity, MyInviterActivity.class));
                break;
            case R.id.tv_invite_technician:
                // The flag passed along picks the matching entry once the data arrives, so the
                // dialog still opens after the first fetch.
                if (inviteArr == null) {
                    getInviteFriendData("WAITER");
                } else {
                    try {
                        showInviteDialog("WAITER");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.tv_invite_user:
                if (inviteArr == null) {
                    getInviteFriendData("USER");
                } else {
                    try {
                        showInviteDialog("USER");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }


    /**
     * Opens a dialog for the first array entry whose "flag" equals the given value, copying its
     * title, text and URL into the dialog's fields before showing it. If no entry matches, nothing
     * is shown.
     */
    private void showInviteDialog(String flag) throws JSONException {
        InviteWindowDialog windowDialog = new InviteWindowDialog(mActivity, null);
        for (int i = 0; i < inviteArr.length(); i++) {
            JSONObject object = inviteArr.getJSONObject(i);
            if (object.optString("flag").equals(flag)) {
                String shareTitle = object.optString("shareTitle");
                String shareContent = object.optString("shareContent");
                String url = object.optString("url");
                windowDialog.title = shareTitle;
                windowDialog.desc = shareContent;
                windowDialog.shareUrl = url;
                windowDialog.showDialog();
                break;
            }
        }
    }


    private void getInviteFriendData(final String flag) {
        Request<String> request = NoHttp.createStringRequest(Api.friendQR, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code")==100){
                        // The array is cached before the dialog opens, so even if the dialog
                        // throws, later taps skip the network call.
                        inviteArr = object.getJSONArray("data");
                        showInviteDialog(flag);
                    }else {
                        MyUtils.showToast(mActivity,object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n" + "数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here lets the Umeng share SDK finish its callbacks after a third-party share
        // screen returns.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
