/*
 * Opens the skip confirmation dialog over the reward video and pauses playback until the viewer
 * chooses; SkipDialogListener handles the choice.
 */
package cj.mobile.ad.supply.reward;

import android.view.View;

import common.CountdownDialog;

public class SkipClickListener implements View.OnClickListener {
    public final SupplyVideoActivity activity;

    public SkipClickListener(SupplyVideoActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onClick(View view){
        // The dialog counts down whole seconds rounded up: remainingMs 3400 gives 3400/1000+1 = 4.
        new CountdownDialog(activity.hostActivity, new SkipDialogListener(this), activity.remainingMs / 1000 + 1).show();
        activity.mediaPlayer.pause();
        SupplyVideoActivity.setPaused(activity, true);
    }
}
