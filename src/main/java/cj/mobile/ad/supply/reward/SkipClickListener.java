package cj.mobile.ad.supply.reward;

import android.view.View;

import common.CountdownDialog;
import common.DialogCallback;

public class SkipClickListener implements View.OnClickListener {
    public final SupplyVideoActivity activity;

    public SkipClickListener(SupplyVideoActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onClick(View view){
        DialogCallback skipDialogListener = new SkipDialogListener(this);
        new CountdownDialog(activity.hostActivity, skipDialogListener, activity.remainingMs / 1000 + 1).show();
        activity.mediaPlayer.pause();
        SupplyVideoActivity.setPaused(activity, true);
    }
}
