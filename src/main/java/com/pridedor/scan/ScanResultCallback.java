package com.pridedor.scan;

/**
 * Receives the decoded text of a scan (one value plain, several as a JSON array).
 */
public interface ScanResultCallback {

    void onResult(String result);
}
