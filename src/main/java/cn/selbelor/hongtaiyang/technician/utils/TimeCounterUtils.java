/*
 * Counts down on the splash screen, showing the remaining whole seconds in tv when one is given;
 * onFinish is empty, so the end itself changes nothing.
 */
package cn.selbelor.hongtaiyang.technician.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 启动页倒计时，tv不为空时显示剩余秒数
 */
public class TimeCounterUtils extends CountDownTimer {

    private final Activity activity;
    private final TextView tv;

    public TimeCounterUtils(Activity activity, long millisInFuture, long countDownInterval, TextView tv) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.tv = tv;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Ticks stop once the Activity is finishing; with a null tv the timer still runs with
        // nothing shown.
        if (activity.isFinishing()) {
            cancel();
        } else if (tv != null) {
            // Rounds up: 2500 ms left shows "3s".
            tv.setText((millisUntilFinished + 999) / 1000 + "s");
        }
    }

    @Override
    public void onFinish() {
    }
}
