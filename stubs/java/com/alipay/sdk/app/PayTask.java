// Stand-in for the payment SDK's PayTask. The payment service cannot be reached here, so every
// payment answers 6002 (network error); it never answers 9000 (paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6002");
        result.put("result", "");
        result.put("memo", "支付服务无法连接 (payment service not reachable)");
        return result;
    }
}
