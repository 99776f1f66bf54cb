/*
 * Shows the result of identity verification. A success extra of 1 shows the submitted state.
 * Otherwise the stored isAuthenWaiter status picks the icon, text and title, and a failed status
 * reveals a button that reopens VerifyIdActivity and closes this screen.
 */
package cn.selbelor.hongtaiyang.technician.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.login.VerifyIdActivity;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;

public class VerifyResultActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_verify_result);
        setTitlePadding();
    }

    @Override
    public void initViews() {
        ImageView imageView = findViewById(R.id.iv_verify_icon);
        TextView textView = findViewById(R.id.tv_verify_result);
        TextView textView2 = findViewById(R.id.tv_reverify);
        // 0 when the extra is absent, which falls into the stored-status branch.
        int success = getIntent().getIntExtra("success", 0);
        if (success == 1) {
            imageView.setImageResource(R.mipmap.verify_success);
            textView.setText("提交成功");
            setTitleText("认证提交成功！");
        } else {
            String isAuth = SpUtils.getString(mActivity, "isAuthenWaiter", "");
            // Status "0" leaves the layout as inflated and sets no title. "3" means failure and
            // "1" means under review. Any other value, including the empty default, shows success.
            if (!isAuth.equals("0")) {
                if (isAuth.equals("3")) {
                    MyUtils.showToast(mActivity, "认证失败，请重新认证");
                    textView2.setVisibility(View.VISIBLE);
                    setTitleText("认证失败");
                    // The click listener is attached only in the failure case, so onClick always
                    // means re-verification.
                    textView2.setOnClickListener(this);
                    return;
                } else if (isAuth.equals("1")) {
                    MyUtils.showToast(mActivity, "认证审核中，请耐心等待审核");
                    imageView.setImageResource(R.mipmap.verifying);
                    textView.setText("请您耐心等待\n认证正在审核中！");
                    setTitleText("认证中");
                } else {
                    imageView.setImageResource(R.mipmap.verify_success);
                    textView.setText("认证成功！");
                    setTitleText("认证成功");
                }
            }
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(mActivity, VerifyIdActivity.class));
        finish();
    }
}
