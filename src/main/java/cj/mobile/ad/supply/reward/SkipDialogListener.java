/*
 * Handles the skip dialog's choice for the reward video: continuing restarts the paused player and
 * clears the paused flag, while closing notifies the dispatcher's listener, if set, and finishes
 * the activity without granting a reward.
 */
package cj.mobile.ad.supply.reward;

import callback.RewardVideoListener;

import common.DialogCallback;

import core.AdDispatcher;

public class SkipDialogListener implements DialogCallback {
    public final SkipClickListener clickListener;

    public SkipDialogListener(SkipClickListener clickListener) {
        this.clickListener = clickListener;

    }

    /** 继续观看：视频从暂停处继续 */
    @Override
    public void onContinue() {
        SupplyVideoActivity activity = clickListener.activity;
        activity.mediaPlayer.start();
        // Clearing the flag lets onResume restart playback after the app returns to the
        // foreground.
        SupplyVideoActivity.setPaused(activity, false);
    }

    /** 关闭广告 */
    @Override
    public void onClose() {
        SupplyVideoActivity activity = clickListener.activity;
        RewardVideoListener listener = ((AdDispatcher) activity.adHandler).listener;
        if (listener != null) {
            listener.onClose();
        }
        activity.finish();
    }
}
