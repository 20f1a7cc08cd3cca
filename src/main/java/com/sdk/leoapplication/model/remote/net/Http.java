/*
 * Builds GET URLs by appending URL-encoded query pairs. It also rewrites the scheme and host of
 * any URL to the sdk.url system property when that property is set.
 */
package com.sdk.leoapplication.model.remote.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 拼接 GET 地址：Http.url(u).param(k, v).buildUrl()
 */
public class Http {
    private final StringBuilder url;

    private Http(String url) {
        this.url = new StringBuilder(url);
    }

    public static Http url(String url) {
        return new Http(url);
    }

    public Http param(String key, String value) {
        // The first pair gets '?' unless the URL already has one, and later pairs get '&'. A null
        // key or value is encoded as empty.
        url.append(url.indexOf("?") < 0 ? '?' : '&').append(encode(key)).append('=').append(encode(value));
        return this;
    }

    public String buildUrl() {
        return rebase(url.toString());
    }

    /**
     * 系统属性 sdk.url（如 http://127.0.0.1:8080/）替换地址的 scheme://host/ 部分，未设置时原样返回。
     * SDK 的所有请求地址都经过这里。
     */
    public static String rebase(String url) {
        String base = System.getProperty("sdk.url");
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int slash = url.indexOf('/', start + 3);
        String path = slash < 0 ? "" : url.substring(slash + 1);
        return (base.endsWith("/") ? base : base + "/") + path;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
    }
}
