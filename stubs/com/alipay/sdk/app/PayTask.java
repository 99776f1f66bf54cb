// Stand-in for Alipay's PayTask (billing; Alipay can't be reached): every payment answers unpaid, resultStatus 6001.
// Only test code may make it answer otherwise, by assigning the package-private field testAnswer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    static Map<String, String> testAnswer;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        if (testAnswer != null) return new HashMap<>(testAnswer);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付未完成");
        return result;
    }
}
