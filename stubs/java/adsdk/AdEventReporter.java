// Stand-in for the app's ad event reporting (its ad-report service is not rebuilt): every event is
// written to the log instead of being sent.
package adsdk;

import android.util.Log;

public class AdEventReporter {
    private static final String TAG = "AdEventReporter";

    public static void init() {
        Log.i(TAG, "ad events are logged");
    }

    public static void report(String sessionId, String adType, String spaceId, int event) {
        Log.i(TAG, "session=" + sessionId + " type=" + adType + " space=" + spaceId + " event=" + event);
    }

    public static void reportEvent(String sessionId, String adType, String spaceId, int event, int platform) {
        Log.i(TAG, "session=" + sessionId + " type=" + adType + " space=" + spaceId + " event=" + event
                + " platform=" + platform);
    }

    public static void reportFailure(String sessionId, String adType, String spaceId, int event, int platform,
                                     long duration, String message) {
        Log.i(TAG, "session=" + sessionId + " type=" + adType + " space=" + spaceId + " event=" + event
                + " platform=" + platform + " duration=" + duration + "ms error=" + message);
    }
}
