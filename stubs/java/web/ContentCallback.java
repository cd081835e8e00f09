// Stand-in for the CJ ad SDK's interstitial callback of the content page (not served by any
// registry): the page does nothing with the ad's events but log them.
package web;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import listener.AdListener;

public class ContentCallback extends AdListener {
    public final Activity activity;

    public ContentCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClose(View view) {
        Log.i("ContentCallback", "interstitial closed on " + activity.getClass().getSimpleName());
    }
}
