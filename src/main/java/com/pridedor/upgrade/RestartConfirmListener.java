/*
 * Handles the OK button of the restart prompt shown after an APK install was launched, relaunching
 * the app so that it runs the new build.
 */
package com.pridedor.upgrade;

import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

public class RestartConfirmListener implements OnDialogButtonClickListener<MessageDialog> {
    public final RestartPromptListener restartPromptListener;

    public RestartConfirmListener(RestartPromptListener restartPromptListener) {
        this.restartPromptListener = restartPromptListener;
    }

    public boolean onRestartConfirm(MessageDialog baseDialog, View v) {
        // The true argument asks the library to kill the current process as part of the relaunch.
        AppUtils.relaunchApp(true);
        return false;
    }

    @Override
    public boolean onClick(MessageDialog baseDialog, View v) {
        return onRestartConfirm(baseDialog, v);
    }
}
