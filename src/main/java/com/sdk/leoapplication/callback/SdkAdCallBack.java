/*
 * One method per ad event, from the load result through show and click to close or failure.
 */
package com.sdk.leoapplication.callback;

/** 游戏传给广告插件的广告事件回调。 */
public interface SdkAdCallBack {

    void adLoadSuccess();

    void adLoadFail();

    void adClick();

    void adShow();

    void adClose();

    void adFail();

    void adReWord();
}
