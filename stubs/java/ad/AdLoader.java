// Stand-in for the CJ ad SDK's native express ad loader (not served by any registry): the ad is a
// solid placeholder view with the word 广告; the load answers through the listener (success, ready),
// then shown when the view is attached and clicked when the user taps it.
package ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import listener.AdListener;

public class AdLoader {
    public void load(Activity activity, int width, int height, final String adId, final AdListener listener) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        final TextView view = new TextView(activity);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setLayoutParams(new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : (int) (80 * activity.getResources().getDisplayMetrics().density)));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onShow(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(adId, "cj");
                listener.onReady(view);
            }
        });
    }
}
