// Stand-in for the CJ ad SDK's reward video request dispatcher (not served by any registry): holds
// one request (context, position, request id, report config, host listener) and passes the
// page's click and reward on to the host listener.
package core;

import android.content.Context;

import callback.RewardVideoListener;
import common.AdHandler;

public class AdDispatcher implements AdHandler {
    public Context context;
    public String positionId;
    public String requestId;
    public RewardVideoListener listener;
    public Config config = new Config();

    public AdDispatcher(Context context, String positionId, String requestId, RewardVideoListener listener) {
        this.context = context;
        this.positionId = positionId;
        this.requestId = requestId;
        this.listener = listener;
    }

    public void onClick(int platform, String link) {
        if (listener != null) {
            listener.onClick();
        }
    }

    public void onReward() {
        if (listener != null) {
            listener.onReward();
        }
    }

    /** 上报配置 */
    public static class Config {
        public String reportUrl;
        public boolean reportEnabled;
    }
}
