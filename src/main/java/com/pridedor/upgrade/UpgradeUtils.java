/*
 * Serves the web page's upgrade request. showDialog checks the JSON input and derives the file
 * name from the URL, then either starts a silent zip update or shows a confirm dialog whose
 * handlers carry the request on through ConfirmDownloadListener and DownloadCallback. Downloads
 * are saved into the app's external downloads directory by startDownload. installPackageFile
 * unpacks a zip program over a backup and restores that backup when the unpack or the entry-file
 * check fails. showExitDialog ends a forced upgrade by exiting the app when its dialog is
 * dismissed.
 */
package com.pridedor.upgrade;

import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import bridge.ResultCallback;

import com.blankj.utilcode.util.JsonUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.DialogLifecycleCallback;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.pridedor.dialog.DialogUtils;
import com.pridedor.webview.WebViewActivity;
import com.pridedor.zhuli.MainApplication;

import dialogsupport.DialogConfig;

import download.DownloadListener;
import download.DownloadManager;
import download.DownloadRequest;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.json.JSONObject;

import program.PackageFileUtils;

public class UpgradeUtils {
    public static final String TAG = "UpgradeUtils";

    public static String getTag() {
        return TAG;
    }

    public static UpgradeUtils instance = null;

    public static synchronized UpgradeUtils getInstance() {
        if (instance == null) {
            instance = new UpgradeUtils();
        }
        return instance;
    }

    /**
     * On each failure it returns code 1 with a message. The success path never sets a code and
     * leaves the message "升级成功"; callers treat code 0 as success.
     */
    public final UpgradeHandleResult installPackageFile(WebViewActivity wv, String programName, String entryFile, File pkgFile, Boolean loadUrl) {
        WaitDialog.show("正在应用...").setProgress(0);
        UpgradeHandleResult result = new UpgradeHandleResult<>();
        try {
            String path = PackageFileUtils.getProgramRootDir(wv);
            File programPath = new File(path, programName);
            // programName comes from the page, so a name such as "../x" that resolves outside the
            // program root is rejected before anything is backed up or unpacked.
            if (!isInsideDir(new File(path), programPath)) {
                WaitDialog.dismiss();
                result.setCode(1);
                result.msg = "程序包名称无效";
                return result;
            }
            // The backup is taken before unzipping so that either failure branch below can restore
            // the previous program.
            PackageFileUtils.backupProgram(wv, programName);
            if (PackageFileUtils.unzipFile(pkgFile, programPath.getAbsolutePath())) {
                File indexFile = PackageFileUtils.getEntryFile(wv, programName, entryFile);
                // An unpack that succeeds but lacks the entry file counts as a broken package and
                // is rolled back.
                if (indexFile.exists()) {
                    if (loadUrl) {
                        wv.loadUrl();
                    }
                    // The backup is deleted only after the entry file is confirmed present.
                    PackageFileUtils.deleteBackup(wv, programName);
                    WaitDialog.dismiss();
                    result.msg = "升级成功";
                } else {
                    PackageFileUtils.restoreProgram(wv, programName);
                    WaitDialog.dismiss();
                    result.setCode(1);
                    result.msg = "程序包文件缺失";
                }
            } else {
                PackageFileUtils.restoreProgram(wv, programName);
                WaitDialog.dismiss();
                result.setCode(1);
                result.msg = "程序包解压失败";
            }
        } catch (Exception ex) {
            WaitDialog.dismiss();
            result.setCode(1);
            result.msg = "程序包解压失败";
        }
        return result;
    }

    /**
     * Resolves both paths canonically, which removes ".." and symbolic links, then requires the
     * target to lie strictly below the base. For example, base /root/programs gives the prefix
     * /root/programs/. The name zhuli yields /root/programs/zhuli and is accepted. "../x" resolves
     * to /root/x and fails the prefix test. A target equal to the base itself is shorter than the
     * prefix and fails the length test.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The separator is appended so that a sibling such as /root/programs2 cannot pass as
        // inside /root/programs.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix) && targetPath.length() > prefix.length();
    }

    /**
     * Saves the file under fileName in the app-specific external downloads directory. A
     * useCustomDialog of true suppresses the "正在连接" wait dialog and leaves all feedback to the
     * listener.
     */
    public final void startDownload(WebViewActivity wv, String url, String fileName, Boolean useCustomDialog, DownloadListener listener) {
        String downloadPath = wv.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        String filePath = downloadPath + File.separator + fileName;
        DownloadRequest downloadRequest = new DownloadRequest();
        downloadRequest.url = url;
        downloadRequest.savePath = filePath;
        downloadRequest.setListener(listener);
        if (!useCustomDialog) {
            WaitDialog.show("正在连接");
        }
        DownloadManager.download(downloadRequest);
    }

    /**
     * Silent path for zip packages: nothing is shown to the user and there is no page callback, so
     * each outcome, including an MD5 mismatch, is only logged. The package is installed with
     * loadUrl false, so the running WebView is not reloaded.
     */
    public final void downloadAndInstall(WebViewActivity wv, String url, String fileName, String md5, String programName, String entryFile) {
        startDownload(wv, url, fileName, true, new DownloadListener() {
            @Override
            public void onStart(Disposable d) {
                Log.d(getTag(), "startDownloadFile: onStart");
            }

            @Override
            public void onProgress(long progress, long max, int percent) {
                if (percent % 10 == 0) {
                    Log.d(getTag(), "正在下载 " + percent + "%");
                }
            }

            @Override
            public void onFinish(File file) {
                if (file.exists() && file.canRead()) {
                    // 校验完整性
                    String fileMd5 = FileUtils.getFileMD5ToString(file);
                    if (!md5.equalsIgnoreCase(fileMd5)) {
                        Log.e(getTag(), "onFinish: 文件内容校验失败");
                        return;
                    }
                    UpgradeHandleResult result = installPackageFile(wv, programName, entryFile, file, false);
                    if (result.getCode() == 0) {
                        Log.i(getTag(), "installProgram: success");
                    } else {
                        Log.i(getTag(), "installProgram: error:" + result.msg);
                    }
                } else {
                    Log.e(getTag(), "onFinish: 文件不存在或不可读");
                }
            }

            @Override
            public void onError(String msg) {
                Log.e(getTag(), "startDownloadFile: error:" + msg);
            }
        });
    }

    /**
     * The OK handler shows a "正在退出" wait dialog and returns false so the dialog dismisses. The
     * lifecycle callback then exits the app on any dismissal.
     */
    public final void showExitDialog(String content) {
        MessageDialog dlg = DialogUtils.buildSimpleMessageDialog("提示", content);
        dlg.setOkButton("确定", new OnDialogButtonClickListener<MessageDialog>() {
            @Override
            public boolean onClick(MessageDialog baseDialog, View v) {
                WaitDialog.show("正在退出");
                return false;
            }
        });
        dlg.setDialogLifecycleCallback(new DialogLifecycleCallback<MessageDialog>() {
            @Override
            public void onDismiss(MessageDialog po) {
                AppUtils.exitApp();
            }
        });
        dlg.show();
    }

    /**
     * 下载并安装升级程序包
     * input = {
     * title: "string" //(可选)确认升级框标题
     * message:"string" //(可选)确认升级框正文
     * url:"string" //(必需)文件下载地址
     * md5:"string" //(必需)文件原始md5
     * cancelable: boolean //(可选)是否允许取消升级
     * silence:Int //(可选)1表示静默更新zip程序包(不弹出升级确认框,不调用callback)
     * programName:"string" //(可选)程序包名,默认zhuli
     * entryFile:"string" //(可选)入口文件名,默认index.html
     * }
     * output = {
     * code:"int" //0表示成功,1表示错误
     * msg:"string" //0输出"升级成功", 其他情况下输出具体错误信息
     * }
     **/
    @JavascriptInterface
    @Keep
    public void showDialog(Object input, ResultCallback callback) {
        // Without a current WebView activity there is nowhere to show dialogs or unpack into, so
        // the request fails with code 1.
        WebViewActivity wv = MainApplication.getCurrentWebViewActivity();
        if (wv == null) {
            UpgradeHandleResult result = new UpgradeHandleResult<>(1);
            result.msg = "系统异常";
            callback.onResult(result.toJson());
            return;
        }
        JSONObject json = (JSONObject) input;
        String title = JsonUtils.getString(json, "title", "");
        String message = JsonUtils.getString(json, "message", "");
        String programName = JsonUtils.getString(json, "programName", "zhuli");
        String entryFile = JsonUtils.getString(json, "entryFile", "index.html");
        String url = JsonUtils.getString(json, "url", "");
        String md5 = JsonUtils.getString(json, "md5", "");
        boolean cancelable = JsonUtils.getBoolean(json, "cancelable", false);
        int silence = JsonUtils.getInt(json, "silence", 0);
        // Only md5 is checked here; an empty or malformed url is caught by the URL parse below.
        if (md5.isEmpty()) {
            UpgradeHandleResult result = new UpgradeHandleResult<>(1);
            result.msg = "缺少升级必要参数";
            callback.onResult(result.toJson());
            return;
        }
        String fileName;
        try {
            // The name is the last segment of the URL path, so the query is ignored: a path of
            // /pkg/app.zip followed by ?v=2 gives app.zip. An empty url makes the URL constructor
            // throw and lands in the catch.
            fileName = new File(new URL(url).getPath()).getName();
        } catch (Exception ex) {
            UpgradeHandleResult result = new UpgradeHandleResult<>(1);
            result.msg = "文件下载地址格式错误";
            callback.onResult(result.toJson());
            return;
        }
        // The suffix test is case-sensitive, so a name ending in .ZIP is refused.
        if (!fileName.endsWith(".apk") && !fileName.endsWith(".zip")) {
            UpgradeHandleResult result = new UpgradeHandleResult<>(1);
            result.msg = "文件格式不支持";
            callback.onResult(result.toJson());
            return;
        }
        boolean isApk = fileName.endsWith(".apk");
        // silence applies only to zip packages, so an APK still goes through the confirm dialog.
        // The silent path never calls callback.
        if (!isApk && silence == 1) {
            downloadAndInstall(wv, url, fileName, md5, programName, entryFile);
            return;
        }
        DialogConfig cfg = new DialogConfig();
        cfg.title = title;
        cfg.message = message;
        cfg.okText = "立即升级";
        cfg.okListener = new ConfirmDownloadListener(this, wv, url, fileName, cancelable, md5, callback, isApk, programName, entryFile);
        // Only a cancelable upgrade gets a cancel button, whose press reports a code-1 "用户取消升级"
        // result.
        if (cancelable) {
            cfg.cancelable = true;
            cfg.hasCancel = true;
            cfg.cancelText = "暂不升级";
            cfg.cancelListener = new OnDialogButtonClickListener<MessageDialog>() {
                @Override
                public boolean onClick(MessageDialog baseDialog, View v) {
                    UpgradeHandleResult result = new UpgradeHandleResult<>(1);
                    result.msg = "用户取消升级";
                    callback.onResult(result.toJson());
                    return false;
                }
            };
        }
        DialogUtils.buildMessageDialog(cfg).show(MainApplication.getCurrentWebViewActivity());
    }
}
