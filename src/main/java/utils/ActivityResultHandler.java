package utils;

import android.content.Intent;
import android.util.Log;

/**
 * Results of requests 2011 and 2012. Nothing in the app starts these requests: they are logged.
 */
public class ActivityResultHandler {

    public static final String TAG = "ActivityResultHandler";

    public static void onRequest2011Result(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "request " + requestCode + " result " + resultCode);
    }

    public static void onRequest2012Result(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "request " + requestCode + " result " + resultCode);
    }
}
