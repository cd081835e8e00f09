// Helper of the ad stand-ins (Beizi, YF, DCloud, CJ, interstitial and native ads are not served by any
// registry): the view every stand-in ad shows instead of real ad content — a solid block with the
// word 广告 and a close/skip label.
package adsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdPlaceholder {

    /** A tap on the block is a click; a tap on the label (tag "ad_close") is the user closing the ad. */
    public static FrameLayout create(Context context, String closeText, Runnable onClick, Runnable onClose) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(Color.LTGRAY);
        view.setOnClickListener(v -> onClick.run());

        TextView label = new TextView(context);
        label.setText("广告");
        label.setTextSize(24);
        label.setTextColor(Color.DKGRAY);
        view.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView close = new TextView(context);
        close.setText(closeText);
        close.setTag("ad_close");
        close.setPadding(24, 12, 24, 12);
        close.setOnClickListener(v -> onClose.run());
        view.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return view;
    }
}
