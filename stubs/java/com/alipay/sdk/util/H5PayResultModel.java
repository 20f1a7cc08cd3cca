/*
 * A plain stand-in of Alipay's H5PayResultModel so that the SDK's code can run here; it is not the
 * real Alipay library. It carries the result code (9000 paid, 4000 not paid) and the return URL.
 */
package com.alipay.sdk.util;

public class H5PayResultModel {
    private final String resultCode;
    private final String returnUrl;

    public H5PayResultModel(String resultCode, String returnUrl) {
        this.resultCode = resultCode;
        this.returnUrl = returnUrl;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
