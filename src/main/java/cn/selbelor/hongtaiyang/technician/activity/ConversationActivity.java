/*
 * Opens a one-to-one chat with a target user and lets the user bookmark that user. The target id
 * and title come either from a URI with the "rong" scheme or from plain extras. If the URI is
 * marked push, the IM client reconnects first; otherwise a ConversationFragment is mounted
 * straight away, addressed by a URI built from the target id. Each mount then sends POST requests
 * for the bookmark status, the target's user type and nickname, and the target's IM profile. The
 * right-hand text view shows the bookmark state held in isCollection, and tapping it while not
 * bookmarked asks for a remark and posts the bookmark.
 */
package cn.selbelor.hongtaiyang.technician.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.dialog.MarkUserDialog;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.Map;

import org.json.JSONObject;

public class ConversationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fixed to private chats; its lowercased name becomes a path segment of the fragment URI built
     * in enterFragment.
     */
    private Conversation.ConversationType mConversationType = Conversation.ConversationType.PRIVATE;

    private SharedPreferences sp;

    /**
     * Id of the chat partner; it is sent as userId or userIds in every request here and becomes
     * the id of the cached UserInfo.
     */
    public String mTargetId;

    private TextView tv_righttext ;

    public String title ;

    /**
     * Set only by initViews for a "rong" URI whose push query value is exactly "true"; reconnect
     * reads it to decide whether to connect before entering the chat.
     */
    private boolean isPush;

    /**
     * Static handle to the live instance: assigned in onCreateThisActivity and cleared in
     * onDestroy, so it is null when no instance exists.
     */
    public static ConversationActivity cActivity;

    @Override
    public void onCreateThisActivity() {
        cActivity = this;
        setContentView(R.layout.conversation);
        tv_righttext = findViewById(R.id.tv_righttext);
        tv_righttext.setOnClickListener(this);
    }

    @Override
    public boolean isFull() {
        return false;
    }

    @Override
    public void initViews() {
        setStatusBarColor(Color.parseColor("#c0c1c2"));
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null && intent.getData().getScheme().equals("rong")) {
            if (intent.getData().getQueryParameter("push") != null
                    && intent.getData().getQueryParameter("push").equals("true")) {//push为true时重新连接
                isPush = true;
            }
        }
        // This must be assigned before getIntentData, because reconnect() reads the stored token
        // from it.
        sp = SpUtils.getDefaultSharedPreferences(this);
        getIntentData(intent);
    }

    private Map<String,Object> params ;
    private boolean isCollection ;
    /**
     * Posts the target id to Api.exitCollect. On code 100 only the string "1" in data.isCollect
     * counts as bookmarked, and the label follows that state. Any other code toasts the server
     * message, and a parse error is only printed, so isCollection keeps its last value (false
     * initially).
     */
    private void getIsCollectionStatus ()
    {
        Request<String> request = NoHttp.createStringRequest(Api.exitCollect, RequestMethod.POST);
        request.add("userId", mTargetId);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try
                {
                    JSONObject jsonObject = new JSONObject(json);
                    if(jsonObject.getInt("code") == 100) {
                        isCollection = jsonObject.getJSONObject("data").optString("isCollect").equals("1");
                        tv_righttext.setText(isCollection?"已收藏":"收藏");
                    }else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }

                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:"+response.responseCode()+"\n数据：："+response.getException().toString());
                MyUtils.showToast(mActivity,"网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }

    /**
     * Only the push path connects the IM client before entering; the plain path assumes a
     * connection already exists.
     */
    private void reconnect() {
        if (!isPush)
        {
            enterFragment(mConversationType, mTargetId);
        } else {
            // The token falls back to an empty string when none is stored. The chat fragment is
            // only entered from onSuccess; a bad token or a connection error is told in a toast
            // and closes the screen.
            RongIM.connect(sp.getString("rong_token", ""), new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    MyUtils.showToast(mActivity, "聊天登录失效，请重新登录");
                    finish();
                }

                @Override
                public void onSuccess(String s) {
                    // Turned on before the fragment is mounted, so messages sent from it carry the
                    // sender's user info.
                    RongIM.getInstance().setMessageAttachedUserInfo(true);
                    enterFragment(mConversationType, mTargetId);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    MyUtils.showToast(mActivity, "聊天连接失败，请稍后重试");
                    finish();
                }

            });
        }

    }

    /**
     * Handles two entry forms. URI data supplies targetId and title as query parameters, sets the
     * title bar only for a non-empty title, and goes through reconnect. Extras supply the keys
     * "id" and "title" and enter the chat directly, without touching the title bar here.
     */
    private void getIntentData(Intent intent) {
        if (intent.getData() != null) {
            mTargetId = intent.getData().getQueryParameter("targetId");
            title = intent.getData().getQueryParameter("title");
            if (!TextUtils.isEmpty(title))
            {
                setTitleText(title);
            }
            reconnect();
        } else {
            mTargetId = intent.getStringExtra("id");
            title = intent.getStringExtra("title");
            enterFragment(mConversationType, mTargetId);
        }
    }

    /**
     * Reads only the "id" and "title" extras of the new intent, then remounts the chat, so the
     * three requests run again for the new target.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mTargetId = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        enterFragment(mConversationType, mTargetId);
    }

    private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {
        ConversationFragment fragment = new ConversationFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content , fragment).commitAllowingStateLoss();
        Uri uri = Uri.parse("rong://" + this.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", mTargetId).build();
        fragment.setUri(uri);
        // The stored userType is the current user's own; a SALES user never sees the bookmark
        // button from this check.
        if(SpUtils.getString(mActivity,"userType","").equals("SALES")) {
            tv_righttext.setVisibility(View.GONE);
        }else {
            tv_righttext.setOnClickListener(this);
        }
        // Both requests run on every mount, and searchUserType may show or hide the button again
        // based on the target's type.
        getIsCollectionStatus();
        searchUserType() ;
    }

    /**
     * Fires refreshUserInfo first as a separate request; its response order relative to this one
     * is not fixed. On code 100 the button is hidden for a SALES target and shown otherwise. The
     * title is then replaced by the server nickname, overriding any title from the intent.
     */
    private void searchUserType() {
        refreshUserInfo();
        Request<String> request = NoHttp.createStringRequest(Api.getUserType, RequestMethod.POST);
        request.add("userId",mTargetId);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try
                {
                    JSONObject jsonObject = new JSONObject(json);
                    if(jsonObject.getInt("code") == 100)
                    {
                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        if (dataObject.optString("userType").equals("SALES"))
                        {
                            tv_righttext.setVisibility(View.GONE);
                        }else
                        {
                            tv_righttext.setVisibility(View.VISIBLE);
                            tv_righttext.setOnClickListener(ConversationActivity.this);
                        }

                        String nickName = dataObject.optString("nickName");
                        setTitleText(nickName);

                    }
                }catch (Exception e )
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:"+response.responseCode()+"\n数据：："+response.getException().toString());
                MyUtils.showToast(mActivity,"网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        },false);
    }

    /**
     * Posts the target id to Api.rongGetUserInfo. On code 100 it puts nickname and avatar into the
     * IM user-info cache, so the chat shows that name and picture. Failures and other codes are
     * ignored.
     */
    private void refreshUserInfo() {
        Request<String> request = NoHttp.createStringRequest(Api.rongGetUserInfo, RequestMethod.POST);
        request.add("userIds",mTargetId);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try
                {
                    JSONObject jsonObject = new JSONObject(json);
                    if(jsonObject.getInt("code") == 100)
                    {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String nickName = dataObject.optString("nickName");
                        String avatar = dataObject.optString("avatar");
                        UserInfo userInfo = new UserInfo(mTargetId,nickName,Uri.parse(avatar));
                        RongIM.getInstance().refreshUserInfoCache(userInfo);

                    }
                }catch (Exception e )
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {

            }
        },false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        cActivity = null ;
    }

    @Override
    public void initData() {

    }

    /**
     * Acts only while not bookmarked, so tapping the bookmarked label does nothing. The dialog
     * passes the remark as its first callback argument.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_righttext )
        {
            if (!isCollection)
            {
                new MarkUserDialog(mActivity, new DialogCallback() {
                    @Override
                    public void onCallBack(int what, Object... obj) {
                        collection((String) obj[0]);
                    }
                }).showDialog();
            }
        }
    }

    /**
     * Posts target id and remark to Api.collect. The server message is toasted whatever the code,
     * and only code 100 switches the state and label to bookmarked.
     */
    private void collection (String remark)
    {
        Request<String> request = NoHttp.createStringRequest(Api.collect, RequestMethod.POST);
        request.add("userId",mTargetId);
        request.add("remark",remark);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try
                {
                    JSONObject jsonObject = new JSONObject(json);
                    MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    if (jsonObject.getInt("code") == 100)
                    {
                        isCollection = true;
                        tv_righttext.setText("已收藏");
                    }
                }catch (Exception e )
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:"+response.responseCode()+"\n数据：："+response.getException().toString());
                MyUtils.showToast(mActivity,"网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        },true);
    }

}
