/*
 * Drives a single BLE session through a process-wide singleton. initialize checks the hardware and
 * UUIDs, then permissions, then whether Bluetooth is on, and reports readiness through
 * onRequestPermissionFinished. After that, startScan reports each new device address once, and
 * connect opens a GATT link that discovers services and subscribes to the read characteristic.
 * write sends UTF-8 text to the write characteristic. Every outcome reaches the one Listener given
 * to setCallback, which must be set before initialize, since requestEnable can call it
 * immediately.
 */
package com.pridedor.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import permission.PermissionCallbackHolder;
import permission.PermissionHandler;
import permission.PermissionResultCallback;

/**
 * One Bluetooth LE link for the page: permissions and switching Bluetooth on (request 102, answered
 * through WebViewActivity), scanning, one GATT connection with the service, read (notify) and write
 * characteristics given to initialize.
 */
public class BluetoothHelper {

    public static final int REQUEST_PERMISSIONS = 101;
    public static final int REQUEST_ENABLE_BT = 102;
    /**
     * This is the standard Client Characteristic Configuration descriptor, 0x2902. Writing it
     * switches notifications on at the device.
     */
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * onError receives codes 3 (permission denied) and 7 (service missing). Thrown
     * BluetoothException codes are 1, 2 and 4 to 8. onScanError passes the system scan error code
     * through.
     */
    public interface Listener {
        void onDevicesDiscovered(String name, String address);

        void onConnected(String name, String address);

        void onDisconnected(String name, String address);

        void onServicesDiscovered(String address);

        void onCharacteristicChanged(String serviceUUID, String characteristicUUID);

        void onCharacteristicRead(String serviceUUID, String characteristicUUID);

        void onCharacteristicWrite(String serviceUUID, String characteristicUUID);

        void onRequestPermissionFinished();

        void onError(int code, String msg);

        void onScanError(int code, String msg);
    }

    /**
     * Created lazily by getInstance. The synchronized method keeps two threads from creating two
     * instances.
     */
    private static BluetoothHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Addresses seen in the current scan. Cleared at each startScan, so a device is reported once
     * per scan.
     */
    private final Set<String> discovered = new HashSet<>();
    private Listener callback;
    private Context context;
    private BluetoothAdapter adapter;
    private UUID serviceUuid;
    private UUID readUuid;
    private UUID writeUuid;
    /**
     * At most one GATT client is held. connect closes the previous one before replacing it, and
     * close sets it to null.
     */
    private BluetoothGatt gatt;
    /**
     * True from starting the scanner until stopScan or a scan failure, so stopScan only stops a
     * running scan.
     */
    private boolean scanning;

    public static synchronized BluetoothHelper getInstance() {
        if (instance == null) {
            instance = new BluetoothHelper();
        }
        return instance;
    }

    public void setCallback(Listener callback) {
        this.callback = callback;
    }

    public void initialize(Activity activity, String serviceUUID, String readUUID, String writeUUID) throws BluetoothException {
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing BluetoothManager and a missing adapter both mean no Bluetooth, code 2.
        adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            throw new BluetoothException("设备不支持蓝牙", 2);
        }
        // All three UUIDs must parse in the 8-4-4-4-12 hex form. A malformed one fails with code 1
        // before any permission is requested.
        try {
            serviceUuid = UUID.fromString(serviceUUID);
            readUuid = UUID.fromString(readUUID);
            writeUuid = UUID.fromString(writeUUID);
        } catch (IllegalArgumentException e) {
            throw new BluetoothException("特征值格式错误", 1);
        }
        // The application context outlives the activity and is used later by connectGatt.
        context = activity.getApplicationContext();
        // From Android S on, the scan and connect runtime permissions are needed besides fine
        // location. Older versions ask only for fine location.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        if (PermissionHandler.hasPermissions(activity, permissions)) {
            requestEnable(activity);
            return;
        }
        // WebViewActivity hands the answer to PermissionHandler, which calls the callback held here.
        PermissionCallbackHolder.getInstance().setCallback(new PermissionResultCallback() {
            @Override
            public void onResult(int code, String msg, List<String> granted, List<String> denied, List<String> neverAsk) {
                // Success means nothing denied and nothing marked never-ask-again. Then the same
                // enable check runs as when the permissions were already held.
                if (denied.isEmpty() && neverAsk.isEmpty()) {
                    requestEnable(activity);
                } else {
                    // Reported through onError rather than thrown, because this answer arrives
                    // after initialize has returned.
                    callback.onError(3, "蓝牙权限被拒绝");
                }
            }
        });
        // initialize returns here without reporting readiness. The answer comes later through the
        // holder's callback.
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSIONS);
    }

    private void requestEnable(Activity activity) {
        // If Bluetooth is already on, readiness is reported at once. Otherwise the system enable
        // dialog opens under request 102, and readiness waits for onBluetoothEnabled.
        if (adapter.isEnabled()) {
            callback.onRequestPermissionFinished();
        } else {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }

    /** The user switched Bluetooth on (request 102 answered OK). */
    public void onBluetoothEnabled() {
        callback.onRequestPermissionFinished();
    }

    public void startScan(int secs) throws BluetoothException {
        if (adapter == null) {
            throw new BluetoothException("蓝牙未初始化", 4);
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (!adapter.isEnabled() || scanner == null) {
            throw new BluetoothException("蓝牙未开启", 5);
        }
        // A running scan and its pending timeout are stopped first, so only one scan and one timer
        // are active.
        stopScan();
        discovered.clear();
        scanner.startScan(scanCallback);
        scanning = true;
        // The timeout is in milliseconds: secs 10 gives 10000. The long multiply keeps a large
        // secs from overflowing int.
        handler.postDelayed(stopRunnable, secs * 1000L);
    }

    /**
     * A single Runnable instance, so removeCallbacks in stopScan cancels exactly this timeout.
     */
    private final Runnable stopRunnable = this::stopScan;

    public void stopScan() {
        // Cancelling first keeps a stale timeout from ending a later scan early.
        handler.removeCallbacks(stopRunnable);
        if (scanning) {
            scanning = false;
            // The scanner is fetched again because it can be null once Bluetooth is switched off.
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Set.add returns false for an address already seen, so repeated advertisements of one
            // device are reported once.
            if (discovered.add(device.getAddress())) {
                callback.onDevicesDiscovered(device.getName(), device.getAddress());
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                // Batched results take the same per-address dedup path as single results.
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan is marked stopped, so a later stopScan does not try to stop it.
            scanning = false;
            callback.onScanError(errorCode, "扫描失败");
        }
    };

    public void connect(String mac) throws BluetoothException {
        if (adapter == null) {
            throw new BluetoothException("蓝牙未初始化", 4);
        }
        // checkBluetoothAddress accepts only upper-case, colon-separated addresses such as
        // 00:11:22:AA:BB:CC. Lower-case letters fail with code 1.
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            throw new BluetoothException("设备地址错误", 1);
        }
        // Scanning stops before connecting. Any earlier GATT client is closed so its callbacks end
        // and its resources are freed.
        stopScan();
        if (gatt != null) {
            gatt.close();
        }
        // autoConnect false makes a direct connection attempt. State changes arrive in
        // gattCallback.
        gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, gattCallback);
    }

    public void disconnect() {
        if (gatt != null) {
            // Keeps the gatt object, so a disconnect state callback still arrives. close releases
            // it, after which write fails with code 6.
            gatt.disconnect();
        }
    }

    public void close() {
        stopScan();
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    public void write(String content) throws BluetoothException {
        if (gatt == null) {
            throw new BluetoothException("设备未连接", 6);
        }
        // The service and write characteristic are looked up on every call. Before service
        // discovery completes they are missing, which gives code 7.
        BluetoothGattService service = gatt.getService(serviceUuid);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(writeUuid);
        if (characteristic == null) {
            throw new BluetoothException("写特征值不存在", 7);
        }
        characteristic.setValue(content.getBytes(StandardCharsets.UTF_8));
        // A false return means the write was not queued, for example while another GATT operation
        // is still in progress. A queued write completes later in onCharacteristicWrite.
        if (!gatt.writeCharacteristic(characteristic)) {
            throw new BluetoothException("发送失败", 8);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BluetoothDevice device = gatt.getDevice();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                callback.onConnected(device.getName(), device.getAddress());
                // Service discovery starts right after connecting; its outcome arrives in
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Connecting and disconnecting states are not reported.
                callback.onDisconnected(device.getName(), device.getAddress());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(serviceUuid);
            // A failed discovery and a missing configured service are both reported as code 7.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                callback.onError(7, "服务不存在");
                return;
            }
            // Notifications of the read characteristic need the client configuration written too.
            BluetoothGattCharacteristic read = service.getCharacteristic(readUuid);
            // A missing read characteristic or descriptor skips subscribing, and service discovery
            // is still reported as successful.
            if (read != null && gatt.setCharacteristicNotification(read, true)) {
                BluetoothGattDescriptor descriptor = read.getDescriptor(CLIENT_CONFIG);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
            // Reported right after the descriptor write is queued, not after it completes.
            callback.onServicesDiscovered(gatt.getDevice().getAddress());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only the UUIDs are passed on. The received value is not forwarded.
            callback.onCharacteristicChanged(characteristic.getService().getUuid().toString(), characteristic.getUuid().toString());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            callback.onCharacteristicRead(characteristic.getService().getUuid().toString(), characteristic.getUuid().toString());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            callback.onCharacteristicWrite(characteristic.getService().getUuid().toString(), characteristic.getUuid().toString());
        }
    };
}
