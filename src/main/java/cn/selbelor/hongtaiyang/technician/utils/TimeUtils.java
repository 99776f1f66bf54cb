/*
 * Counts down on the protocol page's agree button, showing the remaining seconds in its label. At
 * the end the label drops the count, the view is enabled and gets the theme_round background; the
 * timer never disables the view, so it has to start disabled for the wait to hold.
 */
package cn.selbelor.hongtaiyang.technician.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;

/**
 * 协议页"同意"按钮倒计时，结束后才可点击
 */
public class TimeUtils extends CountDownTimer {

    private final Activity activity;
    private final TextView tv;

    public TimeUtils(Activity activity, long millisInFuture, long countDownInterval, TextView tv, int flag) {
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
        // Rounds up: 4001 ms left shows 5s.
        tv.setText("同意(" + (millisUntilFinished + 999) / 1000 + "s)");
    }

    @Override
    public void onFinish() {
        tv.setText("同意");
        tv.setEnabled(true);
        tv.setBackgroundResource(R.drawable.theme_round);
    }
}
