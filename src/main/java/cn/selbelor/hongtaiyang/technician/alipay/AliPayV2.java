/*
 * Starts an Alipay payment on a background thread and reports the outcome back through a Handler
 * to an optional listener. payV2 hands the order string to the SDK's PayTask, waits for its result
 * map and posts it as an SDK_PAY_FLAG message. handleMessage wraps the map in PayResult, logs it,
 * and calls aliPayV2Success or aliPayV2Failed depending on resultStatus. If no listener is set
 * when the result arrives, the outcome is dropped.
 */
package cn.selbelor.hongtaiyang.technician.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public final class AliPayV2 {

    private Activity mActivity = null;
    private static final int SDK_PAY_FLAG = 1;
    private OnAliPayV2ResultListener onAliPayV2ResultListener;

    /**
     * Built with the no-argument constructor, so handleMessage runs on the Looper of the thread
     * that constructed this object.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Log.e("TAG", "支付返回码：" + resultStatus);
                    Log.e("TAG", "支付结果：" + payResult.getResult());
                    Log.e("TAG", "支付返回：" + payResult.getMemo());

                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (onAliPayV2ResultListener != null) onAliPayV2ResultListener.aliPayV2Success();
                    } else {
                        if (onAliPayV2ResultListener != null) onAliPayV2ResultListener.aliPayV2Failed();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public AliPayV2(Activity activity) {
        mActivity = activity;
    }

    public void payV2(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                // Blocks until the SDK returns, which is why payV2 runs it on a new thread instead
                // of the caller's.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void setOnAliPayV2ResultListener(OnAliPayV2ResultListener onAliPayV2ResultListener) {
        this.onAliPayV2ResultListener = onAliPayV2ResultListener;
    }

    public interface OnAliPayV2ResultListener {
        void aliPayV2Success();

        void aliPayV2Failed();
    }
}
