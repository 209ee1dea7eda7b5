/*
 * Keeps the two entries of Alipay's pay result map that the app reads. Each is null when the map
 * lacks that key.
 */
package com.tordarex.muyi.alipay;

import java.util.Map;

/**
 * Result map of Alipay's PayTask.payV2.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
