/*
 * Drives the dialogs and result reporting for a download started from the upgrade confirm dialog.
 * Progress becomes wait-dialog text. When the download finishes, the file is checked for
 * readability and MD5. A verified APK then goes to an install prompt handled by
 * RestartPromptListener, while a zip package is unpacked in place through
 * UpgradeUtils.installPackageFile. Each failure sends a code-1 result to the page callback and, if
 * the upgrade is not cancelable, ends in the exit dialog.
 */
package com.pridedor.upgrade;

import android.view.View;

import com.blankj.utilcode.util.FileUtils;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.pridedor.dialog.DialogUtils;

import download.DownloadListener;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;

public class DownloadCallback implements DownloadListener {
    public final ConfirmDownloadListener confirmListener;

    public DownloadCallback(ConfirmDownloadListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onProgress(long progress, long max, int percent) {
        // Only multiples of ten update the text, so 37% is skipped and 40% replaces the previous
        // text.
        if (percent % 10 == 0) {
            WaitDialog.show("正在下载 " + percent + "%");
        }
    }

    @Override
    public void onFinish(File file) {
        TipDialog.show("下载完成", WaitDialog.TYPE.SUCCESS);
        if (file.exists() && file.canRead()) {
            WaitDialog.show("正在校验文件信息");
            // 校验完整性
            String fileMd5 = FileUtils.getFileMD5ToString(file);
            // The comparison ignores letter case, so a lower-case hex digest from the page still
            // matches the computed one.
            if (!confirmListener.md5.equalsIgnoreCase(fileMd5)) {
                UpgradeHandleResult result = new UpgradeHandleResult<>(1);
                result.msg = "文件内容校验失败";
                confirmListener.callback.onResult(result.toJson());
                // A forced upgrade cannot continue without a valid file, so it shows the exit
                // dialog, which closes the app when dismissed.
                if (!confirmListener.cancelable) {
                    confirmListener.utils.showExitDialog("文件内容校验失败，即将关闭应用！");
                }
                TipDialog.show("文件内容校验失败", WaitDialog.TYPE.ERROR);
                return;
            }
            WaitDialog.dismiss();
            if (confirmListener.isApk) {
                // 弹出安装提示
                MessageDialog dlg = DialogUtils.buildSimpleMessageDialog("提示", "安装包准备完成，是否安装应用？");
                // The OK handler keeps this same dialog open and turns it into the restart prompt.
                dlg.setOkButton("确定", new RestartPromptListener(this, dlg, file));
                // With no cancel button, a forced APK upgrade can only go on to installation.
                if (confirmListener.cancelable) {
                    dlg.setCancelButton("取消", new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog baseDialog, View v) {
                            UpgradeHandleResult result = new UpgradeHandleResult<>(1);
                            result.msg = "用户取消升级";
                            confirmListener.callback.onResult(result.toJson());
                            return false;
                        }
                    });
                }
                dlg.show();
            } else {
                // Passing true reloads the WebView after a successful unpack. The result goes to
                // the callback whatever its code.
                UpgradeHandleResult result = confirmListener.utils.installPackageFile(confirmListener.activity, confirmListener.programName, confirmListener.entryFile, file, true);
                confirmListener.callback.onResult(result.toJson());
                if (result.getCode() == 0) {
                    TipDialog.show(result.msg, WaitDialog.TYPE.SUCCESS);
                } else if (!confirmListener.cancelable) {
                    confirmListener.utils.showExitDialog(result.msg + "，即将关闭应用！");
                } else {
                    TipDialog.show(result.msg, WaitDialog.TYPE.WARNING, 1500);
                }
            }
        } else {
            UpgradeHandleResult result = new UpgradeHandleResult<>(1);
            result.msg = "更新文件未找到";
            confirmListener.callback.onResult(result.toJson());
            if (!confirmListener.cancelable) {
                confirmListener.utils.showExitDialog("更新文件未找到，即将关闭应用！");
            } else {
                TipDialog.show("更新文件未找到", WaitDialog.TYPE.WARNING, 1500);
            }
        }
    }

    @Override
    public void onStart(Disposable d) {
        // The 0.0F value starts the wait dialog's progress at zero before any onProgress call.
        WaitDialog.show("开始下载", 0.0F);
    }

    @Override
    public void onError(String msg) {
        // The download layer's message goes to the callback, while the user only sees a generic
        // download-failed text.
        UpgradeHandleResult result = new UpgradeHandleResult<>(1);
        result.msg = msg;
        confirmListener.callback.onResult(result.toJson());
        if (!confirmListener.cancelable) {
            confirmListener.utils.showExitDialog("升级包下载失败，即将关闭应用！");
        } else {
            TipDialog.show("升级包下载失败", WaitDialog.TYPE.WARNING, 1500);
        }
    }
}
