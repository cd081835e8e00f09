// Stand-in for the CJ ad SDK's ad listener (not served by any registry): the events of a native
// or interstitial ad; every event is optional to handle.
package listener;

import android.view.View;

public abstract class AdListener {
    public void onShow(View view) {
    }

    public void onSuccess(String adId, String sdk) {
    }

    public void onClick(View view) {
    }

    public void onClose(View view) {
    }

    public void onReady(View view) {
    }
}
