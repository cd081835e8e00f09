// Stand-in for the CJ ad SDK's skip countdown dialog (not served by any registry): a plain dialog
// telling the seconds left to the reward, with "continue" and "close" passed to the callback.
package common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class CountdownDialog {
    public AlertDialog dialog;

    public CountdownDialog(Activity activity, final DialogCallback callback, int seconds) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage("再观看" + seconds + "秒即可获得奖励")
                .setCancelable(false)
                .setPositiveButton("继续观看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onContinue();
                    }
                })
                .setNegativeButton("关闭广告", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onClose();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
