package cj.mobile.ad.supply.reward;

import common.DialogCallback;

public class SkipDialogListener implements DialogCallback {
    public final SkipClickListener clickListener;

    public SkipDialogListener(SkipClickListener clickListener) {
        this.clickListener = clickListener;

    }
}
