// Stand-in for the CJ ad SDK's event reporter (not served by any registry): the ad servers are
// outside, so reporting logs the event.
package report;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AdReporter {
    public static void report(Context context, String url, Map<String, String> params) {
        Log.i("AdReporter", "report " + url + " " + params);
    }

    public static void reportShow(Context context, String positionId, String type, String sdk, int code, int price,
                                  String reportUrl, String requestId) {
        Log.i("AdReporter", "show " + positionId + " " + type + " " + sdk + " " + requestId + " -> " + reportUrl);
    }
}
