package cn.selbelor.hongtaiyang.technician.activity.order;

import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;

// SKELETON (coordinator): to be written by the job helper.
public class ServiceOrderDetailActivity extends BaseActivity {
    public String id;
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
