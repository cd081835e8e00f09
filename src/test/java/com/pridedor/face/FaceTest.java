/*
 * Exercises the __native_face__ bridge. init validates its options and, if they are valid, starts
 * FaceActivity, whose prompt text follows the chosen liveness type. Starting capture launches the
 * camera for a result. The returned thumbnail is answered to the page as a Base64 JPEG, and the
 * activity finishes. Invalid options answer code 1 and start nothing, and backing out answers
 * FaceActivity.ERROR_CODE. Native graphics mode lets the bitmap be drawn and compressed by real
 * graphics code.
 */
package com.pridedor.face;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.Base64;

import com.pridedor.webview.BridgeTest;
import com.pridedor.zhuli.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceTest extends BridgeTest {

    private FaceActivity openFace(String options) {
        call("__native_face__.init", options);
        // Inits, checks that FaceActivity was the activity started, and builds it from that
        // Intent.
        Intent in = started();
        assertEquals(FaceActivity.class.getName(), in.getComponent().getClassName());
        return Robolectric.buildActivity(FaceActivity.class, in).setup().get();
    }

    @Test
    public void initCapturesPictureAndAnswersBase64() throws Exception {
        FaceActivity face = openFace("{\"actionLive\":true,\"livenessTypes\":[\"Mouth\"],\"livenessRandom\":true,\"openSound\":false,\"qualityLevel\":2}");
        // Mouth liveness shows the open-your-mouth prompt.
        assertNotNull(find(face.getWindow().getDecorView(), "请正对屏幕，张张嘴"));
        find(face.getWindow().getDecorView(), "开始采集").performClick();
        ShadowActivity.IntentForResult camera = shadowOf(face).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        // The camera result carries a 64x64 grey bitmap in the data extra.
        shadowOf(face).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));

        JSONObject result = new JSONObject(answer());
        assertEquals(0, result.getInt("code"));
        byte[] jpeg = Base64.decode(result.getString("base64Image"), Base64.DEFAULT);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the answer holds JPEG bytes.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertTrue(face.isFinishing());
    }

    @Test
    public void agreementOpensFromFaceActivityAndReturnCloses() {
        FaceActivity face = openFace("{\"actionLive\":false}");
        assertNotNull(find(face.getWindow().getDecorView(), "请正对屏幕"));
        // The view with id android.R.id.text1 opens the agreement screen.
        face.findViewById(android.R.id.text1).performClick();
        Intent in = shadowOf(face).getNextStartedActivity();
        assertEquals(FaceHomeAgreementActivity.class.getName(), in.getComponent().getClassName());
        FaceHomeAgreementActivity agreement = Robolectric.buildActivity(FaceHomeAgreementActivity.class, in).setup().get();
        agreement.findViewById(R.id.agreement_return).performClick();
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void formatErrorsAnswerCode1AndCancelAnswersErrorCode() throws Exception {
        // One bad value per option: wrong types, the unknown liveness type Nod, and a non-numeric
        // quality level.
        String[] bad = {"{\"actionLive\":\"x\"}", "{\"livenessTypes\":[\"Nod\"]}", "{\"livenessRandom\":\"x\"}",
                "{\"openSound\":\"x\"}", "{\"qualityLevel\":\"high\"}"};
        for (String options : bad) {
            call("__native_face__.init", options);
            assertEquals(options, 1, new JSONObject(answer()).getInt("code"));
            assertNull(started());
        }

        // Empty options are valid and open the activity.
        FaceActivity face = openFace("{}");
        face.onBackPressed();
        assertEquals(FaceActivity.ERROR_CODE, new JSONObject(answer()).getInt("code"));
        assertTrue(face.isFinishing());
    }
}
