package n9;

import permission.PermissionResultCallback;

/**
 * Holds the callback of the permission request in progress; PermissionActivity reads it.
 */
public class AdHandler {
    private static final AdHandler instance = new AdHandler();

    private PermissionResultCallback callback;

    public static AdHandler getInstance() {
        return instance;
    }

    public PermissionResultCallback getCallback() {
        return callback;
    }

    public void setCallback(PermissionResultCallback callback) {
        this.callback = callback;
    }
}
