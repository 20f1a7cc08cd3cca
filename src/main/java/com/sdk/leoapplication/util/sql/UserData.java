/*
 * A mutable holder for one stored account. DbHelper.getAllUser passes columns in the constructor's
 * order: username, password, token, uid.
 */
package com.sdk.leoapplication.util.sql;

/**
 * 本地保存的账号
 */
public class UserData {
    public String username;
    public String password;
    public String token;
    public String uid;

    public UserData(String username, String password, String token, String uid) {
        this.username = username;
        this.password = password;
        this.token = token;
        this.uid = uid;
    }
}
