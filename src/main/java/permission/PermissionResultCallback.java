package permission;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of a permission request. PermissionActivity calls the steps below; each request ends in
 * exactly one onResult: onError, onAllGranted (everything was already held) or onComplete (after
 * the system dialog). onGranted, onDenied and onPermanentlyDenied only announce partial lists.
 */
public abstract class PermissionResultCallback {

    public abstract void onResult(int code, String msg, List<String> granted, List<String> denied, List<String> neverAsk);

    public void onError(int code, String msg) {
        onResult(code, msg, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }

    public void onGranted(List<String> granted) {
    }

    public void onAllGranted(int code, String msg, List<String> granted) {
        onResult(code, msg, granted, new ArrayList<>(), new ArrayList<>());
    }

    public void onDenied(List<String> denied) {
    }

    public void onPermanentlyDenied(List<String> neverAsk) {
    }

    public void onComplete(int code, String msg, List<String> granted, List<String> denied, List<String> neverAsk) {
        onResult(code, msg, granted, denied, neverAsk);
    }
}
