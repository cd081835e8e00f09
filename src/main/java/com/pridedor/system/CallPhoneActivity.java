/*
 * Carries out a phone action asked for by page code and reports the outcome to the
 * CallPhoneCallback that the caller left in CallbackHolder. onCreate takes that callback and
 * finishes at once if there is none, then reads the actionType and phone extras and calls
 * performAction. Action 1 places a call and action 2 opens the call button screen, both needing
 * CALL_PHONE; any other value opens the dialer with the number filled in. When checkCallPermission
 * has to ask the user, it returns false and onRequestPermissionsResult resumes through
 * performAction or reports failure with code 1.
 */
package com.pridedor.system;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.AppUtils;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.pridedor.dialog.DialogUtils;
import com.pridedor.zhuli.MainApplication;

import privacy.PermissionPrefs;

import systemsupport.CallPhoneCallback;
import systemsupport.CallbackHolder;

import deviceutils.WindowUtils;

public class CallPhoneActivity extends Activity {
    public final int permissionRequestCode = 10001;
    public int actionType = 0;
    public CallPhoneCallback callback;
    public String phoneUri;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowUtils.setupWindow(this.getWindow());

        // SystemUtils.callPhone stores this callback just before starting the activity; every path
        // that finishes reports through it.
        callback = CallbackHolder.getCallback();
        if (callback == null) {
            finish();
            return;
        }

        Intent intent = getIntent();

        actionType = intent.getIntExtra("actionType", 0);
        String phone = intent.getStringExtra("phone");

        // String concatenation turns a missing phone extra into the text null; pressCallButton
        // never uses this URI.
        phoneUri = "tel:" + phone;
        this.performAction();
    }

    public final void performAction() {
        if (this.actionType == 1) {
            this.callNumber();
        } else if (this.actionType == 2) {
            this.pressCallButton();
        } else {
            this.dialNumber();
        }
    }

    /**
     * ACTION_DIAL only opens the dialer, so it needs no permission check and success (code 0) is
     * reported as soon as the dialer is started.
     */
    public final void dialNumber() {
        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(phoneUri));
        startActivity(intent);

        callback.onResult(0, "");
        finish();
    }

    public final void callNumber() {
        if (!this.checkCallPermission()) {
            return;
        }

        Intent intent = new Intent("android.intent.action.CALL", Uri.parse(phoneUri));
        startActivity(intent);

        callback.onResult(0, "");
        finish();
    }

    public final void pressCallButton() {
        if (!this.checkCallPermission()) {
            return;
        }

        Intent intent = new Intent("android.intent.action.CALL_BUTTON");
        startActivity(intent);

        callback.onResult(0, "");
        finish();
    }

    public final boolean checkCallPermission() {
        int hasPermission = ContextCompat.checkSelfPermission(this, "android.permission.CALL_PHONE");
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            // The rationale flag is false both before the first request and after a permanent
            // denial, so the stored asked flag tells the two apart: the first time it requests,
            // and later times it points the user to settings and fails with code 1.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CALL_PHONE")) {
                // Ask once; after that the user is pointed to the app settings
                if (!PermissionPrefs.hasAsked(this)) {
                    PermissionPrefs.setAsked(this, true);
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.CALL_PHONE"}, permissionRequestCode);
                    return false;
                } else {
                    // The dialog is posted 200 ms later and shown on the current web view
                    // activity, because this activity finishes on the lines just after.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            MessageDialog dlg = DialogUtils.buildSimpleMessageDialog("提示", "拨号权限被拒绝,请在应用设置中手动授予权限!");
                            dlg.setOkButton("去设置", new OnDialogButtonClickListener() {
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    AppUtils.launchAppDetailsSettings(getPackageName());
                                    return false;
                                }
                            });

                            dlg.setCancelButton("取消");
                            dlg.show(MainApplication.getCurrentWebViewActivity());
                        }
                    }, 200L);

                    callback.onResult(1, "请添加拨号权限后重试");
                    finish();
                    return false;
                }
            } else {
                // A true rationale flag means an earlier denial without never ask again, so the
                // system prompt can still be shown.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.CALL_PHONE"}, permissionRequestCode);
                return false;
            }
        }

        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // An empty grantResults array counts as a denial; on a grant, performAction runs
            // again, passes the permission check and starts the call.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.performAction();
            } else {
                callback.onResult(1, "请添加拨号权限后重试");
                finish();
            }
        }
    }
}
