/*
 * App-wide helpers: logging under one tag, toasts, date formatting and parsing, display metrics
 * and dp conversion, number formatting, colored and clickable spans, simulated taps, and a
 * money-input filter for EditText. Helpers without a Context argument use
 * BaseApplication.mApplication. setProtocol builds the agreement text and relies on setLink to
 * open RegistProtocolActivity with flag 1 or 2 for the tapped link.
 */
package cn.selbelor.hongtaiyang.technician.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.hongtaiyang.technician.activity.login.RegistProtocolActivity;
import cn.selbelor.hongtaiyang.technician.framework.BaseApplication;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyUtils {

    private static final String TAG = "hong_tai_yang";
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static Context getContext() {
        return BaseApplication.mApplication;
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * 分段打印长日志，logcat单条有长度限制
     */
    public static void logMore(String msg) {
        // Logs in 3000-character chunks: 7000 characters log as 0 to 3000, 3000 to 6000 and 6000
        // to 7000; an empty message logs nothing.
        for (int i = 0; i < msg.length(); i += 3000) {
            Log.d(TAG, msg.substring(i, Math.min(msg.length(), i + 3000)));
        }
    }

    public static void showToast(String msg) {
        showToast(getContext(), msg);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg, int gravity) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getTodayDateTime() {
        // A new formatter is built each call, so no SimpleDateFormat is shared between threads.
        return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format(new Date());
    }

    /**
     * 按pattern（null为yyyy-MM-dd HH:mm:ss）解析时间，返回距1970年的分钟数
     */
    public static long parseToMinutes(String time, String pattern) throws ParseException {
        // Dividing epoch milliseconds by 60000 drops the seconds, so 10:00:59 and 10:00:00 give
        // the same minute; unparsable text throws ParseException to the caller.
        return new SimpleDateFormat(pattern == null ? DATE_PATTERN : pattern, Locale.CHINA).parse(time).getTime() / 60000;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 if the app's own package cannot be found.
            return 0;
        }
    }

    public static int getWindowWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds: 10 dp at density 2.75 is 27.5 + 0.5, giving 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isMIUI() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String get1Point(double d) {
        // Locale.US keeps a dot as the decimal separator whatever the device locale; 3.14159 gives
        // "3.1".
        return String.format(Locale.US, "%.1f", d);
    }

    public static String get2Point(float f) {
        return String.format(Locale.US, "%.2f", f);
    }

    public static String get2Point(String s) {
        // Non-numeric text throws NumberFormatException and null throws NullPointerException.
        return get2Point(Float.parseFloat(s));
    }

    /**
     * 小数部分保留两位，不带前面的0，如0.5得到".50"
     */
    public static String get2PointNo0(float f) {
        String s = get2Point(f);
        // Keeps the part from the dot on: 12.5 formats as "12.50" and returns ".50".
        return s.substring(s.indexOf('.'));
    }

    /**
     * label用原色，value用color
     */
    public static CharSequence getDoubleColorText(String label, String value, String color) {
        SpannableString ss = new SpannableString(label + (value == null ? "" : value));
        // The span runs from the end of label to the end of the text, so only value is colored;
        // Color.parseColor throws IllegalArgumentException on an unknown color string.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor(color)), label.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static void call(Activity activity, String phone) {
        AtyUtils.callPhone(activity, phone);
    }

    /**
     * 在view的(x, y)处模拟一次点击
     */
    public static void simulateClick(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // A DOWN at now and an UP 50 ms later at the same point form one tap in the view's own
        // coordinates; both obtained events are recycled back to the pool after dispatch.
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /**
     * 金额输入：补全开头的小数点，最多两位小数，max不为空时不超过max；每次有效变化回调callback
     */
    public static void setMoneyLimit(EditText et, final String max, final DialogCallback callback) {
        et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit to s re-enters afterTextChanged, and the branches are exclusive, so
                // the callback fires only on a pass needing no rewrite. ".5" becomes "0.5", then
                // calls back with "0.5"; "1.234" becomes "1.23"; with max "100", "150" is replaced
                // by "100", which then calls back with "100".
                String text = s.toString();
                int dot = text.indexOf('.');
                if (dot == 0) {
                    s.insert(0, "0");
                } else if (dot > 0 && text.length() - dot > 3) {
                    s.delete(dot + 3, text.length());
                } else if (!TextUtils.isEmpty(max) && !TextUtils.isEmpty(text) && Double.parseDouble(text) > Double.parseDouble(max)) {
                    s.replace(0, s.length(), max);
                } else if (callback != null) {
                    callback.onCallBack(0, text);
                }
            }
        });
    }

    /**
     * 登录页协议文字，《用户协议》《隐私政策》可点击查看
     */
    public static void setProtocol(Activity activity, TextView tv) {
        String s1 = "我已阅读并同意", s2 = "《用户协议》", s3 = "及", s4 = "《隐私政策》";
        SpannableString ss = new SpannableString(s1 + s2 + s3 + s4);
        // The first link covers the first bracketed title right after s1, the second covers the
        // last s4 characters; they carry flag 1 and 2.
        setLink(activity, ss, s1.length(), s1.length() + s2.length(), 1);
        setLink(activity, ss, ss.length() - s4.length(), ss.length(), 2);
        // A transparent highlight removes the tap background; LinkMovementMethod is needed for
        // taps to reach ClickableSpan.onClick.
        tv.setHighlightColor(Color.TRANSPARENT);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(ss);
    }

    private static void setLink(final Activity activity, SpannableString ss, int start, int end, final int flag) {
        ss.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Links are drawn in one fixed color without an underline.
                ds.setColor(Color.parseColor("#27B28B"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // Opens RegistProtocolActivity with the tapped link's flag and agree set to false.
                activity.startActivity(new Intent(activity, RegistProtocolActivity.class).putExtra("flag", flag).putExtra("agree", false));
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
