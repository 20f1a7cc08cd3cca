// A plain stand-in of the TapTap sign-in service's error so the SDK's code can run here; not the real library.
package com.taptap.sdk;

/**
 * Why an authorization failed.
 */
public class AccountGlobalError {
    private final String message;

    public AccountGlobalError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
