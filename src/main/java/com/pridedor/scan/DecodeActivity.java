/*
 * Opens the image picker when first created, reads the picked image through the ContentResolver
 * into a bitmap, and scans it for QR and Data Matrix codes before finishing. Every code found is
 * returned, not only the first.
 */
package com.pridedor.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.io.InputStream;

/**
 * Picks an image from the album, decodes every code in it and answers them as the "scanResult"
 * array. A cancelled pick or an unreadable image answers RESULT_CANCELED.
 */
public class DecodeActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check stops the picker from opening a second time when the activity is recreated
        // with saved state.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_PICK);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        Bitmap image = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            // try-with-resources closes the stream; any failure while opening or decoding is only
            // logged and leaves image null, which leads to RESULT_CANCELED below.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                image = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (image == null) {
            setResult(RESULT_CANCELED);
        } else {
            HmsScan[] scans = ScanUtil.decodeWithBitmap(this, image, new HmsScanAnalyzerOptions.Creator()
                    .setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE, HmsScan.DATAMATRIX_SCAN_TYPE).create());
            // RESULT_OK is sent even when no code was found, so the caller gets an empty array and
            // must check its length, unlike CaptureActivity, which cancels in that case.
            setResult(RESULT_OK, new Intent().putExtra("scanResult", scans));
        }
        finish();
    }
}
