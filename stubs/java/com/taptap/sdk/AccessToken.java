// A plain stand-in of the TapTap sign-in service's token so the SDK's code can run here; not the real library.
package com.taptap.sdk;

/**
 * The token of an authorized TapTap account: the access token and its mac key.
 */
public class AccessToken {
    public String access_token;
    public String mac_key;
}
