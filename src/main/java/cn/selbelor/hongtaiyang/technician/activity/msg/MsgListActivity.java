/*
 * Hosts a two-tab message screen whose content area fl_content holds at most one
 * SystemMsgFragment. Every tab change goes through selectIndex. It skips a repeat of the current
 * tab, greys both labels and hides the fragment through hideAll, then adds or shows the fragment
 * for tab 1 and highlights its label. The first tab comes from the intent's "sys" extra. The
 * right-side title views are hidden, so the customer-service branch needs them made visible to
 * run.
 */
package cn.selbelor.hongtaiyang.technician.activity.msg;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.CustomerServiceActivity;
import cn.selbelor.hongtaiyang.technician.fragment.SystemMsgFragment;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;

/**
 * 消息列表Activity
 */

public class MsgListActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_conversation, tv_system_msg;
    private String userId;
    /**
     * Starting at -1, which no tab uses, guarantees the first selectIndex call is never skipped,
     * whichever index it gets.
     */
    private int currentIndex = -1;
    private FragmentManager fm;
    private SystemMsgFragment systemMsgFragment;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_msg_list);
        setTitlePadding();
        setTitleText("消息");
    }

    @Override
    public void initViews() {
        tv_conversation = findViewById(R.id.tv_conversation);
        tv_system_msg = findViewById(R.id.tv_system_msg);
        findViewById(R.id.ll_conversation).setOnClickListener(this);
        findViewById(R.id.ll_system_msg).setOnClickListener(this);
        TextView right = findViewById(R.id.tv_righttext);
        right.setOnClickListener(this);
        ImageView right_image = findViewById(R.id.iv_rightimg);
        right.setOnClickListener(this);
        right.setVisibility(View.GONE);
        right_image.setVisibility(View.GONE);
        fm = getSupportFragmentManager();
        // After a recreation the system-message fragment is already back in fl_content.
        systemMsgFragment = (SystemMsgFragment) fm.findFragmentById(R.id.fl_content);
    }

    @Override
    public void initData() {
        // Without a "sys" extra the screen opens on tab 1, the system messages.
        selectIndex(getIntent().getIntExtra("sys",1));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_conversation:
               selectIndex(0);
                break;
            case R.id.ll_system_msg:
                selectIndex(1);
                break;
            case R.id.iv_rightimg:
            case R.id.tv_righttext:
                CustomerServiceActivity.enterThis(mActivity);
                break;
        }

    }

    private void selectIndex(int index) {
        // Re-selecting the open tab returns before a transaction starts, so labels and fragment
        // stay as they are.
        if (currentIndex == index) {
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        hideAll(transaction);
        currentIndex = index;
        switch (currentIndex) {
            // Tab 0 adds nothing: after hideAll the content area is empty and both labels stay
            // grey. Any index other than 0 or 1 ends the same way.
            case 0:
                break;
            case 1:
                // The fragment is created once and afterwards only shown, so its state survives
                // tab switches. With the lookup in initViews, a recreated activity reuses the
                // restored instance instead of adding a second one.
                if (systemMsgFragment == null) {
                    systemMsgFragment = new SystemMsgFragment();
                    transaction.add(R.id.fl_content, systemMsgFragment);
                } else {
                    transaction.show(systemMsgFragment);
                }
                tv_system_msg.setTextColor(Color.parseColor("#27B28B"));
                break;
        }
        // commitAllowingStateLoss lets the switch commit even after the state was saved, at the
        // cost of the change being lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    private void hideAll(FragmentTransaction transaction) {
        // Both labels return to grey here, so only the chosen tab's branch needs to set its
        // highlight colour.
        tv_conversation.setTextColor(Color.parseColor("#333333"));
        tv_system_msg.setTextColor(Color.parseColor("#333333"));
        if (systemMsgFragment != null) {
            transaction.hide(systemMsgFragment);
        }
    }
}
