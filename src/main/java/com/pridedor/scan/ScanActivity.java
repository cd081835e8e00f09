/*
 * Runs the scan flow: onCreate takes the callback from ScanCallbackManager, reads a request code
 * and mode from the intent, and asks for the permissions that mode needs. The same request code is
 * reused for the permission request, so onRequestPermissionsResult can use it to pick a scanner
 * (the HMS default scan screen, CaptureActivity or DecodeActivity) or offer the app settings page
 * when access is missing. Each scanner answers in onActivityResult, which turns the HmsScan
 * results into strings for the callback after this activity has finished.
 */
package com.pridedor.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.pridedor.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import utils.ToastUtils;

public class ScanActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public ScanResultCallback resultCallback;
    /**
     * Serves as the permission request code and, once permissions are granted, decides which
     * scanner opens.
     */
    public int requestCode;
    /**
     * 1 asks for camera plus image access, 2 asks only for image or storage access.
     */
    public int scanMode;

    /**
     * On API 33 and above, reading images needs READ_MEDIA_IMAGES, while earlier releases use
     * READ_EXTERNAL_STORAGE. CAMERA is always first because the result handler checks
     * grantResults[0] and, when present, [1].
     */
    public final void requestScanPermissions(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, requestCode);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        }
    }

    /**
     * This asks for a single permission, so grantResults holds one entry. On API 33 and above it
     * is READ_MEDIA_IMAGES, which the runtime dialog can grant.
     */
    public final void requestStoragePermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, requestCode);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    /**
     * Any other mode requests nothing.
     */
    public final void requestPermissionsForMode(int requestCode, int scanMode) {
        if (scanMode == 1) {
            requestScanPermissions(requestCode);
        } else if (scanMode == 2) {
            requestStoragePermission(requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scanner, or one that returned no data, ends the flow without calling the
        // callback.
        if (resultCode != Activity.RESULT_OK || data == null) {
            finish();
            return;
        }
        // Parsing happens 200 ms later while finish() runs right away; the lambda holds this
        // instance, so getResultCallback still reads its resultCallback field after the activity
        // has finished.
        new Handler().postDelayed(() -> {
            // 17 is the code used to start DecodeActivity, 1 the code given to ScanUtil.startScan,
            // and 273 the code used to start CaptureActivity.
            if (requestCode == 17) {
                // 相册图片解码结果
                Parcelable[] arr = data.getParcelableArrayExtra("scanResult");
                if ((arr != null) && (arr.length > 0)) {
                    // A single image result is passed on as its plain text and dropped if empty.
                    // Several are collected into a JSON array of their non-empty values, so
                    // decoded values a and b give ["a","b"], and a set with only empty values is
                    // still sent as [].
                    if (arr.length == 1) {
                        if (arr[0] != null) {
                            String result = ((HmsScan) arr[0]).getOriginalValue();
                            if (!TextUtils.isEmpty(result)) {
                                getResultCallback(this).onResult(result);
                            }
                        }
                    } else {
                        List<String> result = new ArrayList<String>();
                        for (Parcelable parcelable : arr) {
                            if (parcelable != null) {
                                String realValue = ((HmsScan) parcelable).getOriginalValue();
                                if (!TextUtils.isEmpty(realValue)) {
                                    result.add(realValue);
                                }
                            }
                        }
                        getResultCallback(this).onResult(new Gson().toJson(result));
                    }
                }
            } else if (requestCode == 1) {
                // Hms二维码扫描结果
                HmsScan scan = data.getParcelableExtra(ScanUtil.RESULT);
                // Codes 1 and 273 both carry one HmsScan under ScanUtil.RESULT; if it is missing,
                // nothing is sent.
                if (scan != null) {
                    getResultCallback(this).onResult(scan.originalValue);
                }
            } else if (requestCode == 273) {
                // 自定义二维码扫描结果
                HmsScan scan = data.getParcelableExtra(ScanUtil.RESULT);
                if (scan != null) {
                    getResultCallback(this).onResult(scan.originalValue);
                }
            }
        }, 200);
        finish();
    }

    /**
     * Static accessor the delayed lambdas in onActivityResult use to reach the instance's
     * callback.
     */
    public static ScanResultCallback getResultCallback(ScanActivity instance) {
        return instance.resultCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultCallback = ScanCallbackManager.getCallback();
        // Without a registered callback no result could be delivered, so the activity shows a
        // toast and closes before requesting any permission.
        if (resultCallback == null) {
            ToastUtils.show(this, "回调事件初始化失败");
            finish();
            return;
        }

        Intent intent = getIntent();
        // The defaults are 0x6F and mode 1, which lead to the HMS default scanner once camera and
        // image access are granted.
        requestCode = intent.getIntExtra("request_code", 0x6F);
        scanMode = intent.getIntExtra("mode", 1);

        requestPermissionsForMode(requestCode, scanMode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions == null || grantResults == null) {
            finish();
            return;
        }
        // Code 666 needs only the first result, CAMERA in mode 1, to open ScanPreviewActivity. The
        // check below still runs, so if a second permission was denied the settings dialog appears
        // as well. An empty grantResults array fails both checks and goes to the dialog.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 权限通过后打开扫描预览页
            if (requestCode == 666) {
                Intent intent = new Intent(this, ScanPreviewActivity.class);
                startActivity(intent);
            }
        }
        // The other scanners need every requested permission: two in mode 1, one in mode 2.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && (grantResults.length < 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
            // 华为二维码扫描
            if (requestCode == 0x6F) {
                HmsScanAnalyzerOptions.Creator creator = new HmsScanAnalyzerOptions.Creator();
                // Only QR and Data Matrix codes are recognised; startScan opens the HMS scan
                // screen, whose result returns to onActivityResult under code 1.
                creator.setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE, HmsScan.DATAMATRIX_SCAN_TYPE);
                creator.setViewType(1);
                creator.setErrorCheck(true);
                ScanUtil.startScan(this, 1, creator.create());
            }
            // 自定义二维码扫描
            if (requestCode == 0xDE) {
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, 273);
            }
            // 相册图片解码，按请求码选择解码模式
            if (requestCode == 0x14D) {
                // The three decode codes differ only in the decode_mode extra, which carries the
                // request code itself; all three answer under code 17.
                Intent intent = new Intent(this, DecodeActivity.class);
                intent.putExtra("decode_mode", requestCode);
                startActivityForResult(intent, 17);
            }
            if (requestCode == 0x1BC) {
                Intent intent = new Intent(this, DecodeActivity.class);
                intent.putExtra("decode_mode", requestCode);
                startActivityForResult(intent, 17);
            }
            if (requestCode == 0x22B) {
                Intent intent = new Intent(this, DecodeActivity.class);
                intent.putExtra("decode_mode", requestCode);
                startActivityForResult(intent, 17);
            }
        } else {
            // Reached on any denial or on an interrupted request. Confirming opens this app's
            // system details page, chosen by the package URI, so the user can grant access there;
            // either button finishes the activity.
            MessageDialog messageDialog = DialogUtils.buildSimpleMessageDialog("提示", "此功能需要用到相机和文件读取权限，确认前去授权？");
            messageDialog.setOkButton("确认", new OnDialogButtonClickListener<MessageDialog>() {
                @Override
                public boolean onClick(MessageDialog baseDialog, View v) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    finish();
                    return false;
                }
            });
            messageDialog.setCancelButton("取消", new OnDialogButtonClickListener<MessageDialog>() {
                @Override
                public boolean onClick(MessageDialog baseDialog, View v) {
                    finish();
                    return false;
                }
            });
            messageDialog.show(this);
        }
    }
}
