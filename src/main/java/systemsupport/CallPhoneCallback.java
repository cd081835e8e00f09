package systemsupport;

/**
 * Answer of CallPhoneActivity: code 0 when the phone action was started, 1 with a message otherwise.
 */
public interface CallPhoneCallback {
    void onResult(int code, String msg);
}
