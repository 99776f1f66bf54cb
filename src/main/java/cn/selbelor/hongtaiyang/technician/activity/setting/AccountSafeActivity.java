/*
 * Account security menu whose only action is the change-password row, which opens the first step
 * of the password change flow.
 */
package cn.selbelor.hongtaiyang.technician.activity.setting;

import android.content.Intent;
import android.view.View;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;

public class AccountSafeActivity extends BaseActivity implements View.OnClickListener{

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_account_safe);
        setTitlePadding();
        setTitleText("账户安全");
    }

    @Override
    public void initViews() {

        findViewById(R.id.ll_fix_pwd).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Switching on the clicked view id lets more rows share this one listener; ids other than
        // the password row are ignored.
        switch (v.getId()) {
            case R.id.ll_fix_pwd:
                startActivity(new Intent(mActivity, FixPwdStep1Activity.class));
                break;
        }
    }
}
