/*
 * Shows the agreement screen in the face flow: onCreate inflates the layout, styles the status
 * bar, then wires the back arrow, which just finishes this activity.
 */
package com.pridedor.face;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.idl.face.platform.ui.BaseActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.pridedor.zhuli.R;

public class FaceHomeAgreementActivity extends BaseActivity {

    private void initReturnButton() {
        ImageView returnButton = findViewById(R.id.agreement_return);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_home_agreement);
        // White status bar with dark icons keeps them readable, and fitsSystemWindows keeps the
        // content below the bar.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
        initReturnButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
