/*
 * Runs the page's __native_bluetooth__ bridge against Robolectric's shadow Bluetooth adapter, LE
 * scanner and GATT, using the page and call helpers inherited from BridgeTest. Before each test
 * the adapter is switched on and the bridge is closed. The main test follows the full order: init,
 * startScan, scan result, stopScan, connect, service discovery, write, read, notification,
 * disconnect and close, checking for the matching page callback name at each step. The other tests
 * cover the permission and enable prompts, and the messages answered for bad arguments or denied
 * permissions.
 */
package com.pridedor.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;

import com.pridedor.webview.BridgeTest;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class BluetoothTest extends BridgeTest {
    /**
     * Address given to getRemoteDevice; connect takes it as deviceId, and scan results must report
     * it.
     */
    private static final String MAC = "00:11:22:33:44:55";
    /**
     * UUIDs on the Bluetooth base UUID: uuid(0) gives 0000fff0-0000-1000-8000-00805f9b34fb,
     * uuid(1) gives 0000fff1-... and so on.
     */
    private static final UUID SERVICE = uuid(0), READ = uuid(1), WRITE = uuid(2);
    /**
     * The permissions init requests, in the order the request assertion expects.
     */
    private static final String[] PERMS = {Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION};
    private BluetoothAdapter adapter;

    @Before
    public void radio() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Closing first resets the bridge at the start of each test.
        call("__native_bluetooth__.close", "{}");
    }

    private static UUID uuid(int n) {
        return UUID.fromString("0000fff" + n + "-0000-1000-8000-00805f9b34fb");
    }

    private void init() {
        // Sends the service, read and write UUIDs under the keys init reads.
        call("__native_bluetooth__.init", "{\"services_uuid\":\"" + SERVICE + "\",\"read_uuid\":\"" + READ
                + "\",\"write_uuid\":\"" + WRITE + "\"}");
    }

    private String data(String method, String arg) throws Exception {
        // Parses the synchronous answer and returns its data field as text. For startScan, connect
        // and write this holds a nested reply, such as code 0 or a message.
        return new JSONObject(call("__native_bluetooth__." + method, arg)).get("data").toString();
    }

    @Test
    public void scanConnectWriteReadNotifyDisconnectClose() throws Exception {
        // With permissions already granted and the adapter on, init reports
        // onRequestPermissionFinished without prompting.
        shadowOf(app).grantPermissions(PERMS);
        init();
        assertTrue(js(page).contains("__native_bluetooth__.onRequestPermissionFinished"));

        assertTrue(data("startScan", "5").contains("\"code\":0"));
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("Band");
        // startScan registered one scan callback, and a device appears by feeding that callback a
        // result.
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // Callback type 1, RSSI -50. The address and the name set above must both reach the page.
        scan.onScanResult(1, new ScanResult(device, null, -50, 0));
        assertTrue(js(page).contains("onDevicesDiscovered") && js(page).contains(MAC) && js(page).contains("Band"));
        call("__native_bluetooth__.stopScan", "null");
        // stopScan unregisters the callback.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // The device side: one service with a notifying read and a writable characteristic.
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(READ, 0x12, 0x01); // read+notify
        service.addCharacteristic(read);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, 0x08, 0x10)); // write
        // Runs when the bridge connects: it gives the new GATT a discoverable service and allows
        // notifications on the read characteristic.
        shadowOf(device).setGattConnectionInterceptor(g -> {
            shadowOf(g).addDiscoverableService(service);
            shadowOf(g).allowCharacteristicNotification(read);
        });
        // connect answers at once with a started-connecting message; the link completes only at
        // notifyConnection below.
        assertTrue(data("connect", "{\"deviceId\":\"" + MAC + "\"}").contains("开始连接"));
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt remote = shadowOf(gatt);  // the device
        // Completing the connection leads to service discovery, which the page sees as
        // onServicesDiscovered.
        remote.notifyConnection(MAC);
        assertTrue(js(page).contains("__native_bluetooth__.onServicesDiscovered"));

        assertTrue(data("write", "{\"value\":\"open\"}").contains("\"code\":0"));
        // The bytes written to the device are the UTF-8 encoding of the value string.
        assertEquals("open", new String(remote.getLatestWrittenBytes(), StandardCharsets.UTF_8));
        assertTrue(js(page).contains("onCharacteristicWrite") && js(page).contains(WRITE.toString()));
        read.setValue(new byte[]{1});
        // A read with value {1}, and then a change notification, each reach the page under their
        // own callback name.
        remote.readIncomingCharacteristic(read);
        assertTrue(js(page).contains("onCharacteristicRead") && js(page).contains(READ.toString()));
        remote.getGattCallback().onCharacteristicChanged(gatt, read);
        assertTrue(js(page).contains("onCharacteristicChanged"));

        // disconnect reports onDisconnected; close then closes the GATT.
        call("__native_bluetooth__.disconnect", "null");
        assertTrue(js(page).contains("__native_bluetooth__.onDisconnected"));
        call("__native_bluetooth__.close", "null");
        assertTrue(remote.isClosed());
    }

    @Test
    public void initAsksPermissionsOnPageThenBluetoothOn() throws Exception {
        // With the adapter off and no permissions granted, init first requests the three
        // permissions from the page activity.
        shadowOf(adapter).setEnabled(false);
        init();
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertArrayEquals(PERMS, asked.requestedPermissions);
        shadowOf(app).grantPermissions(PERMS);
        // Grant result 0 is PERMISSION_GRANTED for all three. The bridge then asks for Bluetooth
        // to be turned on, using request code 102.
        page.onRequestPermissionsResult(asked.requestCode, PERMS, new int[]{0, 0, 0});
        ShadowActivity.IntentForResult enable = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertEquals(102, enable.requestCode);
        shadowOf(adapter).setEnabled(true);
        // RESULT_OK, with the adapter now on, completes init with onRequestPermissionFinished.
        shadowOf(page).receiveResult(enable.intent, Activity.RESULT_OK, null);
        assertTrue(js(page).contains("__native_bluetooth__.onRequestPermissionFinished"));
    }

    @Test
    public void badArgumentsAndDeniedPermissionsAnswerMessages() throws Exception {
        // A missing services_uuid and an empty read_uuid each answer their own message, and a JSON
        // array instead of an object answers code 1.
        call("__native_bluetooth__.init", "{\"read_uuid\":\"a\",\"write_uuid\":\"b\"}");
        assertTrue(answer().contains("服务特征值缺失"));
        call("__native_bluetooth__.init", "{\"services_uuid\":\"" + SERVICE + "\",\"read_uuid\":\"\",\"write_uuid\":\"b\"}");
        assertTrue(answer().contains("读特征值缺失"));
        call("__native_bluetooth__.init", "[]");
        assertTrue(answer().contains("\"code\":1"));
        init();
        // Denying the first permission on request code 101 answers a permission-denied message.
        page.onRequestPermissionsResult(101, PERMS, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        assertTrue(answer().contains("蓝牙权限被拒绝"));

        // A fractional timeout, an address that is not a MAC, and a write with no connection each
        // answer their own error message.
        assertTrue(data("startScan", "2.5").contains("超时时间格式错误"));
        assertTrue(data("connect", "{\"deviceId\":\"nope\"}").contains("设备地址错误"));
        assertTrue(data("write", "{\"value\":\"x\"}").contains("设备未连接"));
    }
}
