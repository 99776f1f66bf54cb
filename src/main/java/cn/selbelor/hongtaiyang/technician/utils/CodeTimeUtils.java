/*
 * Drives a verification-code button's countdown: each tick disables the TextView and shows the
 * remaining whole seconds, and the finish re-enables it with a retry label. Once the owning
 * Activity is finishing, the next tick cancels the timer and leaves the view alone.
 */
package cn.selbelor.hongtaiyang.technician.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮倒计时，倒计时中不可点击
 */
public class CodeTimeUtils extends CountDownTimer {

    private final Activity activity;
    private final TextView tv;

    public CodeTimeUtils(Activity activity, long millisInFuture, long countDownInterval, TextView tv) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.tv = tv;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (activity.isFinishing()) {
            cancel();
            return;
        }
        tv.setEnabled(false);
        // Adding 999 before dividing rounds up, so 59001 ms shows 60s and 1 ms shows 1s rather
        // than 0s.
        tv.setText((millisUntilFinished + 999) / 1000 + "s后重新获取");
    }

    @Override
    public void onFinish() {
        tv.setEnabled(true);
        tv.setText("重新获取");
    }
}
