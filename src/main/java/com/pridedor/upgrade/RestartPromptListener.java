/*
 * Handles the OK button of the APK install prompt. It rewrites the same dialog into a restart
 * prompt, hands the verified file to the system installer and reports success to the page.
 */
package com.pridedor.upgrade;

import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

import java.io.File;

public class RestartPromptListener implements OnDialogButtonClickListener<MessageDialog> {
    public final DownloadCallback downloadCallback;
    public final MessageDialog promptDialog;
    public final File downloadedFile;

    public RestartPromptListener(DownloadCallback downloadCallback, MessageDialog promptDialog, File downloadedFile) {
        this.downloadCallback = downloadCallback;
        this.promptDialog = promptDialog;
        this.downloadedFile = downloadedFile;
    }

    public boolean onUpdateDone(MessageDialog baseDialog, View v) {
        promptDialog.setMessage("应用已更新，立即重启使用！");
        promptDialog.setCancelButton("");
        promptDialog.setOkButton("确认", new RestartConfirmListener(this));
        // refreshUI is needed so the changed message and buttons show on the dialog that is
        // already visible.
        promptDialog.refreshUI();
        AppUtils.installApp(downloadedFile);
        // Success is reported as soon as the installer has been launched, not after the
        // installation completes.
        UpgradeHandleResult result = new UpgradeHandleResult<>(0);
        result.msg = "升级成功";
        downloadCallback.confirmListener.callback.onResult(result.toJson());
        // Returning true keeps the dialog open so the user sees the restart prompt.
        return true;
    }

    @Override
    public boolean onClick(MessageDialog baseDialog, View v) {
        return onUpdateDone(baseDialog, v);
    }
}
