/*
 * Splits Alipay's raw answer on ';' and keeps the resultStatus and result values found between
 * "={" and the closing "}".
 */
package com.syritia.erxi.module.pay.alipay;

/**
 * Alipay's answer, "resultStatus={..};result={..};memo={..}".
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        for (String param : rawResult.split(";")) {
            int start = param.indexOf("={");
            // Parts lacking "={" or a closing "}" are skipped; e.g. "resultStatus={x}" gives key
            // resultStatus and value x.
            if (start < 0 || !param.endsWith("}")) {
                continue;
            }
            String key = param.substring(0, start);
            String value = param.substring(start + 2, param.length() - 1);
            // memo and any other key are ignored; a key absent from the answer leaves its getter
            // returning null.
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                result = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
