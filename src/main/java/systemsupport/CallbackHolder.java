package systemsupport;

/**
 * Hands the page's callPhone callback to CallPhoneActivity.
 */
public class CallbackHolder {
    private static CallPhoneCallback callback;

    public static void setCallback(CallPhoneCallback cb) {
        callback = cb;
    }

    public static CallPhoneCallback getCallback() {
        return callback;
    }
}
