/*
 * Holds every parameter of one upgrade request and starts its download when the user presses the
 * confirm button of the upgrade dialog. DownloadCallback later reads these fields back to check
 * the file, to choose between an APK install and a package unpack, and to report to the page's
 * callback.
 */
package com.pridedor.upgrade;

import android.view.View;

import bridge.ResultCallback;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.pridedor.webview.WebViewActivity;

public class ConfirmDownloadListener implements OnDialogButtonClickListener<MessageDialog> {
    public final UpgradeUtils utils;
    public final WebViewActivity activity;
    public final String url;
    public final String fileName;
    public final boolean cancelable;
    public final String md5;
    public final ResultCallback callback;
    public final boolean isApk;
    public final String programName;
    public final String entryFile;

    public ConfirmDownloadListener(UpgradeUtils utils, WebViewActivity activity, String url, String fileName, boolean cancelable, String md5, ResultCallback callback, boolean isApk, String programName, String entryFile) {
        this.utils = utils;
        this.activity = activity;
        this.url = url;
        this.fileName = fileName;
        this.cancelable = cancelable;
        this.md5 = md5;
        this.callback = callback;
        this.isApk = isApk;
        this.programName = programName;
        this.entryFile = entryFile;
    }

    public boolean onDownloadConfirm(MessageDialog baseDialog, View v) {
        // 开始下载
        utils.startDownload(activity, url, fileName, false, new DownloadCallback(this));
        // Returning false lets the confirm dialog close once the download has started.
        return false;
    }

    @Override
    public boolean onClick(MessageDialog baseDialog, View v) {
        return onDownloadConfirm(baseDialog, v);
    }
}
