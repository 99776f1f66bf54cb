/*
 * Reuses the parent's password-reset first step under its own title, and enables the number field
 * so the user types the phone number.
 */
package cn.selbelor.hongtaiyang.technician.activity.login;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.setting.FixPwdStep1Activity;

/**
 * 忘记密码：与修改密码第一步相同，只是手机号由用户填写
 */
public class ForgetPwdActivity extends FixPwdStep1Activity {

    @Override
    public void onCreateThisActivity() {
        super.onCreateThisActivity();
        setTitleText("忘记密码");
    }

    @Override
    public void initViews() {
        super.initViews();
        findViewById(R.id.et_mobile).setEnabled(true);
    }
}
