package cn.selbelor.hongtaiyang.technician.activity.login;

import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;

// SKELETON (coordinator): to be written by the job helper.
public class BindTelephoneActivity extends BaseActivity {
    @Override
    public void onCreateThisActivity() {
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
    }
}
