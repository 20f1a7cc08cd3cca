/*
 * Turns a successful login reply into session state in a fixed order: store the ids locally, save
 * the account, build the user, notify the game, then close the login UI.
 */
package com.sdk.leoapplication.util;

import com.sdk.leoapplication.ConstantUtil;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;
import com.sdk.leoapplication.model.userbean.UserInfo;
import com.sdk.leoapplication.util.sql.DbHelper;
import com.sdk.leoapplication.util.sql.UserData;
import com.sdk.leoapplication.view.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 登录成功后的处理：保存 user_id/token 与账号，设置当前用户，通知游戏（code 2），关闭登录页
 */
public class LoginDataUtil {

    /**
     * @param reply    服务器的登录回复（state 为 1，data 中有 user_id、token）
     * @param type     登录方式（NORMAL、token_login、oneLogin）
     * @param password 明文密码，保存到账号列表；为空时保留已存的密码
     */
    public static void saveDataJsonObject(JSONObject reply, SpUtil sp, String type, String password) {
        JSONObject data = reply.optJSONObject("data");
        String userId = data.optString("user_id");
        String token = data.optString("token");
        // If the reply has no username, the one already in local storage is used, so a token login
        // still saves under the known account name.
        String username = data.optString("username", sp.getString(ConstantUtil.LOCAL_STORAGE_USERNAME, ""));
        sp.putString(ConstantUtil.LOCAL_STORAGE_USER_ID, userId);
        sp.putString(ConstantUtil.LOCAL_STORAGE_TOKEN, token);

        // The account record takes the password exactly as the caller passed it, not a hash.
        DbHelper.getInstance().saveUser(new UserData(username, password, token, userId));

        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(userId);
        userInfo.setUserName(username);
        userInfo.setNickName(data.optString("nick_name"));
        userInfo.setToken(token);
        userInfo.setSdkToken(data.optString("sdk_token"));
        userInfo.setPhone(data.optString("phone"));
        userInfo.setBindPhone(data.optString("bind_phone"));
        userInfo.setUserType(data.optInt("user_type"));
        userInfo.setPlatcoin(data.optString("platcoin"));
        // The user is set before sendResult, so the game's listener can already read it through
        // SDK.getUserInfo.
        SDK.getInstance().setUserInfo(userInfo);

        LogUtil.d("登录成功：" + type + " " + userId);
        // Passes the reply's data object itself, so the game sees every field the server sent.
        SDK.getInstance().sendResult(ConstantUtil.LOGINSUCCESS, data);
        // Posted last, after the game has the result, so the login page closes only once
        // everything is stored.
        EventBus.getDefault().post(new SwitchFragmentMessage(LoginActivity.CLOSE));
    }
}
