/*
 * Stand-in for the Alipay SDK's PayTask. The SDK is a closed library that hands the order to the
 * Alipay app or its web cashier, which cannot run here. A billing stand-in: it takes no money and
 * answers unpaid (resultStatus 6001, the user left the cashier); only a test's own call sets
 * another answer. The last order handed to pay is kept so a run can read what the app sent.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

    /** What pay answers; set only by a test's own call. */
    public static volatile String answer = UNPAID;
    public static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        return answer;
    }
}
