/*
 * Holds shared constants for the SDK layer: lookup key names, bundled JSON file names,
 * implementation class names, login and result codes, local storage keys and server page
 * addresses. Every field is a compile-time constant except three static strings, which any code
 * can reassign at runtime. Several codes share the same string values, so a value alone does not
 * show which group it belongs to.
 */
package com.sdk.leoapplication;

/**
 * 功能：定义常量类
 */

public class ConstantUtil {
    /**
     * These hold key names, not the settings themselves; SDK_CHANNEL_ID maps to the key "ad_code",
     * whose spelling differs from the constant's name.
     */
    public static final String SDK_USESDK = "useSdk";
    public static final String ACTIVITY_MAIN_NAME = "activity_main_name";
    public static final String SDK_APP_ID = "appId";
    public static final String SDK_APP_KEY = "appKey";
    public static final String SDK_PARTNER_ID = "partner_id";
    public static final String SDK_CHANNEL_ID = "ad_code";
    public static final String SDK_GAME_ID = "game_id";
    public static final String SDK_GAME_NAME = "game_name";
    public static final String SDK_GAME_PKG = "game_pkg";
    public static final String SDK_VERSION = "1.0.0";
    public static final String SDK_PLUGIN_NAME = "SDK_PLUGIN";
    public static final String SDK_CHANNEL_NAME = "357pk_channel.json";
    public static final String SDK_CONFIG_NAME = "357pk_game.json";
    /**
     * Fully qualified class names held as plain strings, so renaming or moving those classes means
     * updating these values by hand.
     */
    public static final String SDK_GAME_CLASS_NAME = "com.sdk.leoapplication.proxy.sdk.GameSdkImpl";
    public static final String SDK_CHANNEL_CLASS_NAME = "com.sdk.leoapplication.proxy.sdk.ChannelSdkImpl";
    public static final String SDK_AD_PLUGIN_NAME = "SDK_AD_PLUGIN";
    public static final String SDK_GDT_ID_NAME = "SDK_GDT_ID";
    public static final String SDK_GDT_KEY_NAME = "SDK_GDT_KEY";
    public static final String SDK_TOUTIAO_ID_NAME = "SDK_TOUTIAO_ID";
    /**
     * Both key-name constants here map to values ending in _NAME rather than _KEY, so entries must
     * be stored under those exact spellings.
     */
    public static final String SDK_TOUTIAO_KEY_NAME = "SDK_TOUTIAO_NAME";
    public static final String SDK_KUAISHOU_ID_NAME = "SDK_KUAISHOU_ID";
    public static final String SDK_KUAISHOU_KEY_NAME = "SDK_KUAISHOU_NAME";
    public static final String SDK_CHANNEL_ID_NAME = "SDK_CHANNEL_ID";
    public static final String SDK_STATISTICS_PLUGIN_NAME = "SDK_STATISTICS_PLUGIN";


    /**
     * The login codes "1" and "2" equal LevelUp and Shopping below.
     */
    public static final String LOGIN_BY_ACCOUNT = "1";
    public static final String LOGIN_BY_TOKEN = "2";
    public static final String NORMAL = "NORMAL";
    public static final String LevelUp = "1";
    public static final String Shopping = "2";
    public static final String USER_URL = "https://static.vendor.example/pages/agreement_user.html";
    public static final int CANCEL = 1;
    public static final int LOGINSUCCESS = 2;
    public static final String LOCAL_LIST_USERS = "userList";

    public static final String ERR_PARAM = "参数错误";
    /**
     * Storage area name followed by the keys of the user entries kept in it.
     */
    public static final String LOCAL_STORAGE_NAME = "LeoAppStorage";
    public static final String LOCAL_STORAGE_USER_ID = "user_id";
    public static final String LOCAL_STORAGE_TOKEN = "user_token";
    public static final String LOCAL_STORAGE_USERNAME = "username";
    public static final String LOCAL_STORAGE_PASSWORD = "password";
    public static final String TOKEN_LOGIN = "token_login";
    public static final String APP_ID_OL = "appidol";
    public static final String APP_KEY_OL = "appkeyol";
    /**
     * KEY, QRCODE_URL and FLOATBALLINDEX are not final, so readers see whatever value was last
     * assigned.
     */
    public static String KEY = "YOUR_SDK_KEY";
    /**
     * Ends with '&' so query parameters can be appended directly.
     */
    public static String QRCODE_URL = "https://sdk.vendor.example/?method=pay.createQrcode&";

    /**
     * Starts empty and is unrelated to the final FLOAT_BALL_INDEX below despite the similar name.
     */
    public static String FLOATBALLINDEX = "";
    public static final String SDK_PAY_URL = "https://sdk.vendor.example/?method=pay.pay";
    /**
     * Also ends with '&' for appended query parameters.
     */
    public static final String H5GAME_INDEX = "http://sdk.vendor.example/game/?ct=play&";

    public static final String SDK_URL = "https://sdk.vendor.example/";
    public static final String FLOAT_BALL_INDEX = "http://sdk.vendor.example/game/";
    public static final String SDK_TEST_LOGIN ="http://sdk.vendor.example/";
    public static final String ONE_LOGIN = "oneLogin";
    public static final String DEFAULT_USER_AGREEMENT_URL = "https://static.vendor.example/pages/agreement.html";
    public static final String PRIVACY_URL = "https://static.vendor.example/pages/privacy.html";
    public static final String PRIVACY_VIVO_URL = "https://static.vendor.example/pages/privacy_vivo2.html";
    public static  final String USER_AGREE_AGREEMENT_INSTRUCTIONS = "user_agree_agreement_instructions";
    public static  final String IS_NEED_PRIVACY_INSTRUCTIONS = "is_need_privacy_instructions";
}
