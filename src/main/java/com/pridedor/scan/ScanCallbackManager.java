package com.pridedor.scan;

/**
 * Holds the callback of the scan the page asked for, until ScanActivity picks it up.
 */
public class ScanCallbackManager {

    private static ScanResultCallback callback;

    public static void setCallback(ScanResultCallback resultCallback) {
        callback = resultCallback;
    }

    public static ScanResultCallback getCallback() {
        return callback;
    }
}
