/*
 * Holds the signed-in user. LoginDataUtil builds it from the data fields of the login reply and
 * stores it through SDK.setUserInfo. Only userId and sdkToken can be read back here; the other
 * fields have setters only.
 */
package com.sdk.leoapplication.model.userbean;

/**
 * 当前登录用户
 */
public class UserInfo {
    private String userId;
    private String userName;
    private String nickName;
    private String token;
    /**
     * Filled from the reply's sdk_token field; the user.authentication request takes a value of
     * this name.
     */
    private String sdkToken;
    private String phone;
    private String bindPhone;
    private int userType;
    private String platcoin;
    /**
     * LoginDataUtil does not set idNo or trueName, so both stay null after a login.
     */
    private String idNo;
    private String trueName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSdkToken() {
        return sdkToken;
    }

    public void setSdkToken(String sdkToken) {
        this.sdkToken = sdkToken;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setPlatcoin(String platcoin) {
        this.platcoin = platcoin;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }
}
