/*
 * Sign-in outcome codes sent to the page: success is 0 and fail is 1.
 */
package com.pridedor.oauth;

public enum SendAuthResultStatus {
    success(0),
    fail(1)
    ;

    private int value;

    SendAuthResultStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
