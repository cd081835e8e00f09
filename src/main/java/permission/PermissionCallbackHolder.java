package permission;

/**
 * Holds the callback of the permission request in progress; PermissionActivity reads it.
 */
public class PermissionCallbackHolder {
    private static final PermissionCallbackHolder instance = new PermissionCallbackHolder();

    private PermissionResultCallback callback;

    public static PermissionCallbackHolder getInstance() {
        return instance;
    }

    public PermissionResultCallback getCallback() {
        return callback;
    }

    public void setCallback(PermissionResultCallback callback) {
        this.callback = callback;
    }
}
