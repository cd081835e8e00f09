// Stand-in for the Baidu face SDK's FaceLivenessActivity (not served by any registry here): shows
// the liveness actions of FaceConfig as tips (shuffled when livenessRandom), takes one picture
// with the system camera when the user starts, and hands it as base64 JPEG to
// onLivenessCompletion. It cannot check the actions themselves; no picture gives
// DetectRemindCodeNoFaceDetected.
package com.baidu.idl.face.platform.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FaceLivenessActivity extends BaseActivity {

    private static final int REQUEST_CAMERA = 0xFA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        List<LivenessTypeEnum> actions = new ArrayList<>(config.getLivenessTypeList());
        if (config.isLivenessRandom()) {
            Collections.shuffle(actions);
        }
        StringBuilder tips = new StringBuilder("请正对屏幕");
        for (LivenessTypeEnum action : actions) {
            tips.append("，").append(action.getTip());
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView tipView = new TextView(this);
        tipView.setText(tips);
        Button start = new Button(this);
        start.setText("开始采集");
        start.setOnClickListener(v -> startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA));
        root.addView(tipView);
        root.addView(start);
        setContentView(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        Bitmap picture = (resultCode == RESULT_OK && data != null) ? (Bitmap) data.getParcelableExtra("data") : null;
        if (picture == null) {
            onLivenessCompletion(FaceStatusNewEnum.DetectRemindCodeNoFaceDetected, "未检测到人脸", null);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        HashMap<String, String> images = new HashMap<>();
        images.put("bestImage0", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        onLivenessCompletion(FaceStatusNewEnum.OK, "活体检测成功", images);
    }

    /** The outcome of the capture; subclasses answer it. */
    public void onLivenessCompletion(FaceStatusNewEnum status, String message, HashMap<String, String> base64ImageMap) {
    }
}
