/*
 * Reads resultStatus and result from a payment result map into two strings. A null map leaves both
 * null, and a missing key also yields null.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;
import java.util.Map;

public class PayResult implements Serializable {

    /** Alipay's answer: the map of resultStatus, result and memo. */
    public PayResult(Map<String, String> rawResult) {
        // Only these two keys are read; the memo entry is ignored.
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
        }
    }

    private String result;
    private String resultStatus;

    public String getResult() {
        return result;
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
