// Stand-in for the CJ ad SDK's interstitial callback of the news details page (not served by any
// registry): the page does nothing with the ad's events but log them.
package news;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import listener.AdListener;

public class AdCallback extends AdListener {
    public final Activity activity;

    public AdCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClose(View view) {
        Log.i("AdCallback", "interstitial closed on " + activity.getClass().getSimpleName());
    }
}
