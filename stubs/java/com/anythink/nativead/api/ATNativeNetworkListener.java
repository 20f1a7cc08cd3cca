/* Plain stand-in of the TopOn ad service SDK (com.anythink), so that the SDK's ad plug-in can run here; not the real library. */
package com.anythink.nativead.api;

import com.anythink.core.api.AdError;

public interface ATNativeNetworkListener {
    void onNativeAdLoaded();

    void onNativeAdLoadFail(AdError adError);
}
