/*
 * Stand-in for Alipay's PayTask (com.alipay.sdk.app), a billing service no registry serves. Like
 * Alipay it answers with "resultStatus", "memo" and "result" (whose alipay_trade_app_pay_response
 * holds "code" and "msg"). It answers unpaid (status 6001, code 40004) unless a test has called
 * setPaid(true), which makes it answer paid (status 9000, code 10000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether the next payments succeed. */
    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    /** Runs on a worker thread, as Alipay requires. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // Ignores orderInfo and showPayLoading, while Alipay's PayTask sends the order to Alipay
        // and can show a loading view.
        Map<String, String> result = new HashMap<>();
        JSONObject response = new JSONObject();
        try {
            response.put("code", paid ? "10000" : "40004");
            response.put("msg", paid ? "Success" : "未支付");
            result.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("memo", paid ? "" : "用户取消");
        return result;
    }
}
