/*
 * Uses a bare TextView as its whole layout and launches the camera when first created. Any other
 * request code, a cancelled capture or a missing intent closes the screen at once; otherwise the
 * screen stays open showing the decoded values.
 */
package com.pridedor.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

/**
 * Scan preview: takes a camera picture and shows the text of the codes found in it. It answers
 * nobody; the user leaves it with the back key.
 */
public class ScanPreviewActivity extends Activity {

    private static final int REQUEST_CAMERA = 1;

    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultView = new TextView(this);
        setContentView(resultView);
        // The check stops the camera from launching a second time when the activity is recreated
        // with saved state.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        HmsScan[] scans = ScanUtil.decodeWithBitmap(this, (Bitmap) data.getParcelableExtra("data"),
                new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE, HmsScan.DATAMATRIX_SCAN_TYPE).create());
        // Each value is followed by a newline, and trim then drops the trailing one, so two codes
        // "A" and "B" show as "A\nB".
        StringBuilder text = new StringBuilder();
        for (HmsScan scan : scans) {
            text.append(scan.getOriginalValue()).append('\n');
        }
        // The not-found text appears only when no code was found; codes whose values are all empty
        // still add newlines, so the view then shows empty text instead.
        resultView.setText(text.length() == 0 ? "未识别到二维码" : text.toString().trim());
    }
}
