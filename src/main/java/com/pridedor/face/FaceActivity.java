/*
 * Fills the face SDK's shared config from the page's FaceConfig, then lets the parent liveness
 * screen run and lays an agreement link over it. The action list comes from the page's explicit
 * liveness types when given, otherwise from the first getLivenessMode() constants of
 * LivenessTypeEnum, and stays empty when action liveness is off. Completion and the back key each
 * report once to the handler held by FaceSdkHelper and then finish the activity.
 */
package com.pridedor.face;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import facesdk.FaceCallback;
import facesdk.FaceConfig;
import facesdk.FaceSdkHelper;

/**
 * Runs the face capture with the page's FaceConfig and answers the handler given to
 * FaceSdkHelper: code 0 with the picture, or ERROR_CODE when no picture was taken or the user
 * left. Its agreement link opens FaceHomeAgreementActivity.
 */
public class FaceActivity extends FaceLivenessActivity {

    /**
     * Used both for a failed capture and for the back key, so the page can tell them apart only by
     * the message.
     */
    public static final int ERROR_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FaceConfig config = FaceConfig.getInstance();
        // When isActionLive is false this list stays empty and the SDK gets no liveness actions.
        List<LivenessTypeEnum> actions = new ArrayList<>();
        if (config.isActionLive()) {
            if (config.getLivenessTypes() != null) {
                actions.addAll(config.getLivenessTypes());
            } else {
                LivenessTypeEnum[] all = LivenessTypeEnum.values();
                // Takes the enum constants in declaration order: a mode of 3 gives the first
                // three, a mode above the constant count gives all of them, and 0 or less gives
                // none.
                for (int i = 0; i < config.getLivenessMode() && i < all.length; i++) {
                    actions.add(all[i]);
                }
            }
        }
        // The settings are written into the SDK's own config object before super.onCreate, so they
        // are already in place when the parent activity starts.
        com.baidu.idl.face.platform.FaceConfig sdkConfig = FaceSDKManager.getInstance().getFaceConfig();
        sdkConfig.setLivenessTypeList(actions);
        sdkConfig.setLivenessRandom(config.isLivenessRandom());
        sdkConfig.setSound(config.isOpenSound());
        sdkConfig.setQualityLevel(config.getQualityLevel());
        super.onCreate(savedInstanceState);

        // Added with addContentView after super.onCreate, so the link sits on top of the parent's
        // layout at the bottom centre instead of replacing it.
        TextView agreement = new TextView(this);
        agreement.setId(android.R.id.text1);
        agreement.setText("《人脸识别服务协议》");
        agreement.setOnClickListener(v -> startActivity(new Intent(this, FaceHomeAgreementActivity.class)));
        addContentView(agreement, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message, HashMap<String, String> base64ImageMap) {
        FaceCallback handler = FaceSdkHelper.getHandler();
        // Success needs both an OK status and at least one image; an OK status with a null or
        // empty map is still reported as an error.
        if (status == FaceStatusNewEnum.OK && base64ImageMap != null && !base64ImageMap.isEmpty()) {
            // Only the first value in the map's iteration order is sent, and a HashMap has no
            // fixed order, so with several images which one is sent is not fixed.
            handler.onSuccess(base64ImageMap.values().iterator().next());
        } else {
            handler.onError(ERROR_CODE, message);
        }
        // Finishing after either branch closes the screen once a result is reported.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The parent's onBackPressed is not called; the cancel is reported and the activity
        // finishes here instead.
        FaceSdkHelper.getHandler().onError(ERROR_CODE, "用户取消");
        finish();
    }
}
