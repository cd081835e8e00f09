package com.pridedor.bluetooth;

/**
 * A Bluetooth call that cannot go on; the code reaches the page beside the message.
 */
public class BluetoothException extends Exception {

    private final int errorCode;

    public BluetoothException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
