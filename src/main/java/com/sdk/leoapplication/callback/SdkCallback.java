/*
 * Result callback with a success and a failure method, each in a form with and without a
 * JSONObject payload.
 */
package com.sdk.leoapplication.callback;

import org.json.JSONObject;

public interface SdkCallback {
    void onSuccess(JSONObject data);

    void onSuccess();

    void onFail(JSONObject data);

    void onFail();
}
