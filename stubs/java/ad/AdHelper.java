// Stand-in for the CJ ad SDK's interstitial helper (not served by any registry): the interstitial
// is a dialog holding a solid placeholder with the word 广告; it is loaded and shown at once and
// answers through the listener (success, shown, clicked, closed as the user acts).
package ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import listener.AdListener;

public class AdHelper {
    public void loadInterstitial(Activity activity, String id, final AdListener listener) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        final TextView view = new TextView(activity);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setMinHeight((int) (240 * activity.getResources().getDisplayMetrics().density));
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onClose(view);
            }
        });
        listener.onSuccess(id, "cj");
        dialog.show();
        listener.onShow(view);
    }
}
