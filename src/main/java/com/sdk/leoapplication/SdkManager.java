/*
 * Loads the SDK's JSON config from assets once and serves its values, including the common
 * parameters attached to every request. The first read goes through
 * SDK.getInstance().getApplication(), so SDK.init must have stored the application before any
 * config lookup.
 */
package com.sdk.leoapplication;

import com.sdk.leoapplication.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 配置（assets/357pk_game.json）与请求公共参数
 */
public class SdkManager {
    private static final SdkManager instance = new SdkManager();
    /**
     * Holds the parsed config once loaded; it stays null after a failed read, so the next call
     * tries again.
     */
    private static JSONObject config;

    public static SdkManager getInstance() {
        return instance;
    }

    /**
     * 每个请求都带的公共参数：配置中的 appId、game_id、partner_id、ad_code
     */
    public TreeMap<String, String> getPublicParams() {
        // TreeMap keeps the keys sorted. A missing config entry becomes "" rather than null, so
        // Retrofit's FieldMap, which rejects null values, always gets a value.
        TreeMap<String, String> params = new TreeMap<>();
        params.put(ConstantUtil.SDK_APP_ID, readSdkConfig(ConstantUtil.SDK_APP_ID));
        params.put(ConstantUtil.SDK_GAME_ID, readSdkConfig(ConstantUtil.SDK_GAME_ID));
        params.put(ConstantUtil.SDK_PARTNER_ID, readSdkConfig(ConstantUtil.SDK_PARTNER_ID));
        params.put(ConstantUtil.SDK_CHANNEL_ID, readSdkConfig(ConstantUtil.SDK_CHANNEL_ID));
        return params;
    }

    /**
     * 配置项的值，没有该项时为 ""
     */
    public static String readSdkConfig(String key) {
        // optString with a fallback, so a missing key or a failed config load both give "".
        return getConfig().optString(key, "");
    }

    /**
     * synchronized so that concurrent first calls parse the asset only once.
     */
    static synchronized JSONObject getConfig() {
        if (config == null) {
            try (InputStream in = SDK.getInstance().getApplication().getAssets().open(ConstantUtil.SDK_CONFIG_NAME)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies the stream in 4096-byte chunks until read returns -1, then decodes all
                // the bytes as UTF-8 at once.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                config = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                LogUtil.w("读取配置失败：" + e);
                return new JSONObject();
            }
        }
        return config;
    }
}
