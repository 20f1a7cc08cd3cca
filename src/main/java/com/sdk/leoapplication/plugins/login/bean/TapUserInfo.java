/*
 * Immutable pair of an access token and a MAC key; both are final and set only by the constructor.
 */
package com.sdk.leoapplication.plugins.login.bean;

/**
 * TapTap 授权得到的帐号信息
 */
public class TapUserInfo {
    private final String accessToken;
    private final String macKey;

    public TapUserInfo(String accessToken, String macKey) {
        this.accessToken = accessToken;
        this.macKey = macKey;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getMacKey() {
        return macKey;
    }
}
