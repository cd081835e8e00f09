// Stand-in for HMS Scan Kit's own scanning screen (not served by any registry here): takes one
// picture with the system camera, decodes it with ZXing and answers the first code under
// ScanUtil.RESULT; no code (or no picture) answers RESULT_CANCELED.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.huawei.hms.ml.scan.HmsScan;

public class ScanKitActivity extends Activity {

    private static final int REQUEST_CAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        Bitmap picture = (resultCode == RESULT_OK && data != null) ? (Bitmap) data.getParcelableExtra("data") : null;
        HmsScan[] scans = ScanUtil.decode(picture, getIntent().getIntExtra("scan_types", 0));
        if (scans.length > 0) {
            setResult(RESULT_OK, new Intent().putExtra(ScanUtil.RESULT, scans[0]));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
