// Stand-in for BeeCloud's BCPay (BeeCloud SDK is not served by any registry). No payment channel:
// every request is answered "FAIL" on a background thread, unless a test set another result.
package cn.beecloud;

import android.content.Context;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;
import cn.beecloud.entity.BCReqParams;

import java.util.Map;

public class BCPay {
    private static final BCPay INSTANCE = new BCPay();
    private static volatile String testResult;

    public static class PayParam {
        public BCReqParams.BCChannelTypes channelType;
        public String billTitle;
        public Integer billTotalFee;
        public String billNum;
        public String currency;
        public Integer billTimeout;
        public Map<String, String> optional;
    }

    /** For tests only (the app never calls it): the result later requests answer, null for "FAIL". */
    public static void setTestResult(String result) {
        testResult = result;
    }

    public static String initWechatPay(Context context, String wechatAppId) {
        return null;
    }

    public static BCPay getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Ignores param, whose channel, fee and bill number BeeCloud's SDK uses to pay; nothing is
     * charged here.
     */
    public void reqPaymentAsync(PayParam param, final BCCallback callback) {
        final String result = testResult;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (result == null || "FAIL".equals(result))
                    callback.done(new BCPayResult("FAIL", "支付服务不可用", "未接入支付渠道"));
                else
                    callback.done(new BCPayResult(result, "", ""));
            }
        }).start();
    }
}
