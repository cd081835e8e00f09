/*
 * Requests a set of runtime permissions from an otherwise empty, transparent screen and reports
 * each outcome to the callback taken from PermissionCallbackHolder in onCreate. onCreate checks
 * the permissions extra, then either asks the system or, if everything is already held, reports
 * success and finishes at once. onRequestPermissionsResult sorts the answers into granted,
 * re-askable and permanently denied lists, calls the matching callbacks, and schedules onComplete
 * to run shortly after the activity finishes.
 */
package com.pridedor.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.pridedor.zhuli.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import permission.PermissionCallbackHolder;
import permission.PermissionHandler;
import permission.PermissionResultCallback;

/**
 * Transparent activity that requests the permissions passed in the "permissions" extra, reports
 * the outcome through the callback held by PermissionCallbackHolder, and then closes itself.
 */
public class PermissionActivity extends Activity {

    public PermissionResultCallback resultCallback;
    /**
     * Fixed code that onRequestPermissionsResult compares against to recognise the answer to this
     * activity's own request.
     */
    public final int requestCode = 1111;
    public String[] requestedPermissions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View transparentView = new View(this);
        transparentView.setBackgroundResource(R.color.transparent);
        setContentView(transparentView);

        resultCallback = PermissionCallbackHolder.getInstance().getCallback();

        Intent intent = getIntent();
        if (intent != null) {
            requestedPermissions = intent.getStringArrayExtra("permissions");
            // A missing or empty array reports error code 1 and closes without asking for
            // anything.
            if (requestedPermissions == null || requestedPermissions.length == 0) {
                resultCallback.onError(1, "权限参数异常");
                finish();
                return;
            }
        } else {
            resultCallback.onError(1, "系统异常");
            finish();
            return;
        }

        if (!PermissionHandler.hasPermissions(this, requestedPermissions)) {
            ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
        } else {
            // Nothing needs asking, so every permission is reported as granted; onComplete is not
            // called on this path.
            List<String> granted = Arrays.asList(requestedPermissions);
            resultCallback.onGranted(granted);
            resultCallback.onAllGranted(0, "已获取全部授权", granted);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers carrying any other request code are ignored and the activity stays open.
        if (requestCode == this.requestCode) {
            List<String> granted = new ArrayList<>();
            List<String> rationale = new ArrayList<>();
            List<String> neverAsk = new ArrayList<>();
            if (PermissionHandler.isAllGranted(grantResults)) {
                granted = Arrays.asList(permissions);
                resultCallback.onGranted(granted);
            } else {
                // On a partial denial each permission is rechecked instead of read from
                // grantResults. A denied one whose rationale should be shown can still be asked
                // again, otherwise it counts as permanently denied. Example: CAMERA granted and
                // RECORD_AUDIO denied with rationale gives granted=[CAMERA],
                // rationale=[RECORD_AUDIO] and neverAsk empty.
                for (String permission : permissions) {
                    if (!PermissionHandler.hasPermissions(this, new String[]{permission})) {
                        if (PermissionHandler.shouldShowRationale(this, permission)) {
                            rationale.add(permission);
                        } else {
                            neverAsk.add(permission);
                        }
                    } else {
                        granted.add(permission);
                    }
                }
                if (!granted.isEmpty()) {
                    resultCallback.onGranted(granted);
                }

                if (!rationale.isEmpty()) {
                    resultCallback.onDenied(rationale);
                }

                if (!neverAsk.isEmpty()) {
                    resultCallback.onPermanentlyDenied(neverAsk);
                }
            }

            // granted may be reassigned above, so the lambda needs an effectively final copy;
            // onComplete runs 200 ms later on this thread's looper, after finish() has been
            // called.
            List<String> finalGranted = granted;
            new Handler().postDelayed(() -> resultCallback.onComplete(0, "授权完成", finalGranted, rationale, neverAsk), 200);
            finish();
        }
    }
}
