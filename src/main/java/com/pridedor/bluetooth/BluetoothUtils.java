/*
 * Bridges a web page's Bluetooth calls to the shared BluetoothHelper. Each @JavascriptInterface
 * method unpacks its JSON or numeric argument and calls the helper. Most methods answer with a
 * JSON string holding a numeric code and a message, where 0 means the request started and 1 or a
 * BluetoothException code means it failed. getInstance must run first, since it fills the static
 * weak references that the bridge methods read. init registers a listener that turns helper events
 * into calls on handlers under __native_bluetooth__ in the current web view activity, so results
 * of scans, connections and transfers reach the page asynchronously rather than through return
 * values.
 */
package com.pridedor.bluetooth;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.Gson;
import com.pridedor.zhuli.CustomWebView;
import com.pridedor.zhuli.MainApplication;
import bridge.ResultCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothUtils {

    /**
     * Single shared bridge object, created on the first getInstance call and never replaced
     * afterwards.
     */
    public static BluetoothUtils instance;
    /**
     * These references are rewritten on every getInstance call, so the bridge acts on the activity
     * passed most recently; being weak, they do not keep the activity, web view or helper alive.
     */
    public static WeakReference<Activity> activityRef;
    public static WeakReference<CustomWebView> webViewRef;
    public static WeakReference<BluetoothHelper> bluetoothRef;

    /**
     * Synchronized so two concurrent first calls cannot create two instances; later calls only
     * refresh the static references.
     */
    public synchronized static BluetoothUtils getInstance(Activity activity, CustomWebView webView) {
        if (instance == null) {
            instance = new BluetoothUtils();
        }

        activityRef = new WeakReference<>(activity);
        webViewRef = new WeakReference<>(webView);
        bluetoothRef = new WeakReference<>(BluetoothHelper.getInstance());
        return instance;
    }

    @Keep
    @JavascriptInterface
    public void init(Object params, ResultCallback callback) {

        // Each helper event is forwarded to a page handler; events that describe a device
        // serialize a map with localName and deviceId keys to a JSON string.
        BluetoothHelper.Listener callbackImpl = new BluetoothHelper.Listener() {
            @Override
            public void onDevicesDiscovered(String name, String address) {
                Map map = new HashMap();
                map.put("localName", name);
                map.put("deviceId", address);
                MainApplication.getCurrentWebViewActivity().webView.callHandler("__native_bluetooth__.onDevicesDiscovered", new Object[]{GsonUtils.toJson(map)});
            }

            @Override
            public void onConnected(String name, String address) {
                Map map = new HashMap();
                map.put("localName", name);
                map.put("deviceId", address);
                // The page receives two arguments: TRUE followed by the JSON device string.
                MainApplication.getCurrentWebViewActivity().webView.callHandler("__native_bluetooth__.onConnected", new Object[]{Boolean.TRUE, GsonUtils.toJson(map)});
            }

            @Override
            public void onDisconnected(String name, String address) {
                MainApplication.getCurrentWebViewActivity().webView.callHandler("__native_bluetooth__.onDisconnected", new Object[]{name, address});
            }

            @Override
            public void onServicesDiscovered(String address) {
                MainApplication.getCurrentWebViewActivity().webView.callHandler("__native_bluetooth__.onServicesDiscovered", new Object[]{address});
            }

            @Override
            public void onCharacteristicChanged(String serviceUUID, String characteristicUUID) {
                // Arguments are sent characteristic UUID first and service UUID second, the
                // reverse of the listener's parameter order; the read and write handlers below use
                // the same order.
                MainApplication.getCurrentWebViewActivity().webView.callHandler("__native_bluetooth__.onCharacteristicChanged", new Object[]{characteristicUUID, serviceUUID});
            }

            @Override
            public void onCharacteristicRead(String serviceUUID, String characteristicUUID) {
                MainApplication.getCurrentWebViewActivity().webView.callHandler("__native_bluetooth__.onCharacteristicRead", new Object[]{characteristicUUID, serviceUUID});
            }

            @Override
            public void onCharacteristicWrite(String serviceUUID, String characteristicUUID) {
                MainApplication.getCurrentWebViewActivity().webView.callHandler("__native_bluetooth__.onCharacteristicWrite", new Object[]{characteristicUUID, serviceUUID});
            }

            @Override
            public void onRequestPermissionFinished() {
                MainApplication.getCurrentWebViewActivity().webView.callHandler("__native_bluetooth__.onRequestPermissionFinished", new Object[]{Boolean.TRUE});
            }

            // Unlike the other events, helper errors go back through the callback passed to this
            // init call rather than to a page handler.
            @Override
            public void onError(int code, String msg) {
                Map map = new HashMap();
                map.put("code", code);
                map.put("msg", msg);
                callback.onResult(new Gson().toJson(map));
            }

            @Override
            public void onScanError(int code, String msg) {
                // Scan errors, by contrast, go to a page handler with the code and message as
                // separate arguments.
                MainApplication.getCurrentWebViewActivity().webView.callHandler("__native_bluetooth__.onScanError", new Object[]{code, msg});
            }
        };

        // Any other exception, such as a ClassCastException from an argument that is not a
        // JSONObject, is reported as code 1 with its message.
        Map errorMap = new HashMap();
        try {
            // Validation runs in a fixed order: all three keys must be present, then each value
            // must be non-empty, and the first failure returns code 1 without touching the helper.
            // For example, {"services_uuid":"","read_uuid":"r","write_uuid":"w"} passes all three
            // key checks and then fails the empty check on services_uuid.
            JSONObject jsonObject = (JSONObject) params;
            if (!jsonObject.has("services_uuid")) {
                errorMap.put("code", 1);
                errorMap.put("msg", "服务特征值缺失");
                callback.onResult(GsonUtils.toJson(errorMap));
                return;
            }

            if (!jsonObject.has("read_uuid")) {
                errorMap.put("code", 1);
                errorMap.put("msg", "读特征值缺失");
                callback.onResult(GsonUtils.toJson(errorMap));
                return;
            }

            if (!jsonObject.has("write_uuid")) {
                errorMap.put("code", 1);
                errorMap.put("msg", "写特征值缺失");
                callback.onResult(GsonUtils.toJson(errorMap));
                return;
            }

            String serviceUUID = jsonObject.getString("services_uuid");
            String readUUID = jsonObject.getString("read_uuid");
            String writeUUID = jsonObject.getString("write_uuid");

            if (serviceUUID.isEmpty()) {
                errorMap.put("code", 1);
                errorMap.put("msg", "服务特征值缺失");
                callback.onResult(GsonUtils.toJson(errorMap));
                return;
            }

            if (readUUID.isEmpty()) {
                errorMap.put("code", 1);
                errorMap.put("msg", "读特征值缺失");
                callback.onResult(GsonUtils.toJson(errorMap));
                return;
            }

            if (writeUUID.isEmpty()) {
                errorMap.put("code", 1);
                errorMap.put("msg", "写特征值缺失");
                callback.onResult(GsonUtils.toJson(errorMap));
                return;
            }


            // The listener is installed before initialize is called, so it is already in place for
            // any events that initialize raises.
            BluetoothHelper bluetooth = bluetoothRef.get();
            bluetooth.setCallback(callbackImpl);
            bluetooth.initialize(activityRef.get(), serviceUUID, readUUID, writeUUID);
            // on success the result is delivered later through the listener
            return;
        } catch (BluetoothException be) {
            // A BluetoothException reports its own error code and message instead of 1.
            errorMap.put("code", be.getErrorCode());
            errorMap.put("msg", be.getMessage());
        } catch (JSONException jsonex) {
            jsonex.printStackTrace();
            errorMap.put("code", 1);
            errorMap.put("msg", jsonex.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMap.put("code", 1);
            errorMap.put("msg", ex.getMessage());
        }

        // Reached only from the catch blocks, since every validation branch and the success path
        // return earlier.
        callback.onResult(GsonUtils.toJson(errorMap));
    }

    @Keep
    @JavascriptInterface
    public String startScan(Object numArg) throws JSONException {
        Map map = new HashMap();
        Gson gson = new Gson();

        // Scan duration defaults to 10 when the page passes null.
        int secs = 10;
        if (numArg != null) {
            try {
                // The cast succeeds only for an Integer; any other type, such as a Double 10.0,
                // throws ClassCastException and returns code 1 with a fixed message, so no scan
                // starts.
                secs = (int) numArg;
            } catch (Exception ex) {
                map.put("code", 1);
                map.put("msg", "超时时间格式错误");
                return gson.toJson(map);
            }
        }

        try {
            bluetoothRef.get().startScan(secs);
            // Code 0 only means the scan started; discovered devices arrive later through
            // onDevicesDiscovered.
            map.put("code", 0);
            map.put("msg", "开始扫描");
        } catch (BluetoothException be) {
            map.put("code", be.getErrorCode());
            map.put("msg", be.getMessage());
        } catch (Exception ex) {
            map.put("code", 1);
            map.put("msg", ex.getMessage());
        }

        return gson.toJson(map);
    }

    @Keep
    @JavascriptInterface
    public void stopScan(Object obj) {
        // The argument is ignored and the call goes straight to the helper, as in disconnect and
        // close below.
        bluetoothRef.get().stopScan();
    }

    @Keep
    @JavascriptInterface
    public String connect(Object obj) {
        // This cast is outside any try, so a non-JSONObject argument throws out of the method
        // instead of returning a code.
        JSONObject jsonObject = (JSONObject) obj;
        Map map = new HashMap();
        Gson gson = new Gson();

        String mac;
        if (jsonObject.has("deviceId")) {
            try {
                mac = jsonObject.getString("deviceId");
            } catch (Exception ex) {
                map.put("code", 1);
                map.put("msg", "deviceId参数错误");
                return gson.toJson(map);
            }
        } else {
            // A missing deviceId is not rejected here: an empty address is passed to the helper,
            // and any exception it throws becomes code 1.
            mac = "";
        }

        try {
            bluetoothRef.get().connect(mac);
        } catch (Exception ex) {
            map.put("code", 1);
            map.put("msg", ex.getMessage());
            return gson.toJson(map);
        }

        // Code 0 only means the connection attempt began; the outcome arrives through onConnected,
        // onDisconnected or onError.
        map.put("code", 0);
        map.put("msg", "开始连接");
        return gson.toJson(map);
    }

    @Keep
    @JavascriptInterface
    public void disconnect(Object obj) {
        bluetoothRef.get().disconnect();
    }

    @Keep
    @JavascriptInterface
    public void close(Object obj) {
        bluetoothRef.get().close();
    }

    @Keep
    @JavascriptInterface
    public String write(Object obj) {
        JSONObject jsonObject = (JSONObject) obj;
        Map map = new HashMap();
        Gson gson = new Gson();

        String content;
        if (jsonObject.has("value")) {
            try {
                content = jsonObject.getString("value");
            } catch (Exception ex) {
                map.put("code", 1);
                map.put("msg", "value参数格式错误");
                return gson.toJson(map);
            }
        } else {
            // A missing value sends an empty string to the helper.
            content = "";
        }

        try {
            // Only BluetoothException is turned into a result here; any other exception thrown by
            // write leaves the method.
            bluetoothRef.get().write(content);
        } catch (BluetoothException be) {
            map.put("code", be.getErrorCode());
            map.put("msg", be.getMessage());
            return gson.toJson(map);
        }

        // Code 0 means the content was handed to the helper; completion is signaled later through
        // onCharacteristicWrite.
        map.put("code", 0);
        map.put("msg", "开始发送");
        return gson.toJson(map);
    }
}
