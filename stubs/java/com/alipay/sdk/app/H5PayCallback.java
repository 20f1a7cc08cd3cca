/*
 * A plain stand-in of Alipay's H5PayCallback so that the SDK's code can run here; it is not the
 * real Alipay library. PayTask reports each intercepted payment through it.
 */
package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

public interface H5PayCallback {
    void onPayResult(H5PayResultModel result);
}
