package jsbridge;

/**
 * Receives the page's answer to DWebView.callHandler, parsed by org.json
 * (JSONObject, JSONArray, String, Boolean, Integer, Double, or null).
 */
public interface JsValueCallback {

    void onValue(Object value);
}
