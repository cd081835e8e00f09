/*
 * Shows a previously loaded interstitial full screen, looking it up by the position, spaceId and
 * platform taken from the launching intent. The activity finishes at once when the extras are
 * missing, no ad is found, or the ad is not ready or was already shown. The ad is destroyed along
 * with the activity.
 */
package com.pridedor.ad;

import ads.InterstitialAd;
import ads.InterstitialAdUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gyf.immersionbar.ImmersionBar;

public class InterstitialAdActivity extends Activity {
    public InterstitialAd ad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .navigationBarColor(android.R.color.white)
                .init();
        Intent intent = getIntent();
        String position = intent.getStringExtra("position");
        String spaceId = intent.getStringExtra("spaceId");
        // The platform arrives in the extra named "index", and -1 marks it as absent. A null
        // position is not checked and is passed on unchanged.
        int platform = intent.getIntExtra("index", -1);
        if (spaceId == null || spaceId.isEmpty() || platform == -1) {
            finish();
            return;
        }
        showAd(position, spaceId, platform);
    }

    public final void showAd(String position, String spaceId, int platform) {
        ad = InterstitialAdUtils.getInterstitialAd(position, spaceId, platform);
        if (ad == null) {
            finish();
            return;
        }
        if (!ad.isReady() || ad.isShown()) {
            finish();
            return;
        }
        ad.show(InterstitialAdActivity.this);
    }

    @Override
    public void onDestroy() {
        // ad stays null when onCreate finished before showAd, hence the check.
        if (ad != null) ad.destroy();
        super.onDestroy();
    }
}
