package permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pridedor.permission.PermissionActivity;
import com.pridedor.zhuli.MainApplication;

import java.util.ArrayList;
import java.util.List;

public class PermissionHandler {

    /** Asks through PermissionActivity; the callback is held by PermissionCallbackHolder until it answers. */
    public static void requestPermissions(Activity activity, PermissionResultCallback callback, String... permissions) {
        PermissionCallbackHolder.getInstance().setCallback(callback);
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra("permissions", permissions);
        activity.startActivity(intent);
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Result of a request made directly on a WebViewActivity: answers the held callback once
     * (granted, denied but askable again, never ask again).
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionResultCallback callback = PermissionCallbackHolder.getInstance().getCallback();
        if (callback == null) {
            return;
        }
        PermissionCallbackHolder.getInstance().setCallback(null);
        Activity activity = MainApplication.getCurrentWebViewActivity();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> neverAsk = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else if (activity != null && shouldShowRationale(activity, permissions[i])) {
                denied.add(permissions[i]);
            } else {
                neverAsk.add(permissions[i]);
            }
        }
        callback.onComplete(0, "授权完成", granted, denied, neverAsk);
    }
}
