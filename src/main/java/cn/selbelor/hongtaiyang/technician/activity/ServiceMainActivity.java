/*
 * Home screen for a service account: it shows the IM conversation list, offers logout from both
 * title-bar controls, and needs a double back press to quit the app.
 */
package cn.selbelor.hongtaiyang.technician.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;
import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.login.LoginActivity;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;
import cn.selbelor.hongtaiyang.technician.dialog.Sure2DeleteDialog;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

public class ServiceMainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_service_main);
        setTitlePadding();
        findViewById(R.id.tv_right_text).setOnClickListener(this);
        findViewById(R.id.iv_right_img).setOnClickListener(this);
    }

    @Override
    public void initViews() {
        // Each of the four types is named as a query parameter. The value false asks the list to
        // show that type's conversations one by one rather than folded into a single entry.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ConversationListFragment fragment = new ConversationListFragment();
        Uri uri = Uri.parse("rong://" + this.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
                .build();
        fragment.setUri(uri);
        transaction.replace(R.id.fl_content,fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Both title-bar views share this handler without checking the id. Only a confirm result
        // (what == 1) logs out. It clears stored preferences, resets the uId to "0", logs out of
        // IM, clears the push alias, opens the login screen, switches MainActivity to tab 0 if it
        // exists, and finishes.
        new Sure2DeleteDialog(mActivity, "确定退出该帐号？", new DialogCallback() {
            @Override
            public void onCallBack(int what, Object... obj) {
                if (what == 1) {
                    SharedPreferences sharedPreferences = SpUtils.getDefaultSharedPreferences (MyUtils.getContext());
                    sharedPreferences.edit().clear().commit();
                    sharedPreferences.edit().clear().apply();
                    SpUtils.clearData(mActivity);
                    MyApplication.uId = "0";
                    try
                    {
                        // Wrapped so that a failing IM logout still lets the remaining logout
                        // steps run.
                        RongIM.getInstance().logout();
                    }catch (Exception e )
                    {
                        e.printStackTrace();
                    }
                    //退出极光登陆
                    JPushInterface.setAlias(mActivity, 0, "");

                    startActivity(new Intent(mActivity, LoginActivity.class));
                    // MainActivity.activity is a static reference that can be null when that
                    // screen is not alive.
                    if (MainActivity.activity != null)
                    {
                        MainActivity.activity.toOrtherFragment(0);
                    }
                    finish();

                }
            }
        }).showDialog();
    }
    /**
     * Window in milliseconds for the second back press; touchTime starts at 0, so the first press
     * always just shows the toast.
     */
    long waitTime = 2000;
    long touchTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            long currentTime = System.currentTimeMillis();
            // Example: a press at 10000 toasts and records 10000; a press at 11500 gives 1500 <
            // 2000 and quits, while one at 12500 gives 2500 and toasts again.
            if ((currentTime - touchTime) >= waitTime) {
                MyUtils.showToast(mActivity,"再按一次，退出程序");
                touchTime = currentTime;
            } else {
                try
                {
                    // Every tracked activity is finished first; the finally block makes the
                    // process exit even if that loop throws.
                    try
                    {
                        for (int i = 0; i < MyApplication.mApplication.list_activities.size(); i++) {
                            MyApplication.mApplication.list_activities.get(i).finish();
                        }
                    }catch (Exception e )
                    {
                        e.printStackTrace();
                    }
                }finally
                {
                    System.exit(0);
                }

            }
            return true;
        }
        // Any other key returns false without calling super, reporting it as unhandled.
        return false;
    }
}
