/*
 * Drives an NDEF tag intent through NfcPendingActivity and checks three things: it stores launch
 * arguments, starts WebViewActivity with type appOnLaunch, and finishes. The page side then reads
 * those arguments through the getLaunchArgs bridge call. They must come back once and read as
 * empty afterwards. Delivering the same tag through newIntent covers a tag arriving while the
 * activity is already in front.
 */
package com.pridedor.nfc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import com.pridedor.webview.BridgeTest;
import com.pridedor.webview.WebViewActivity;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNfcAdapter;

public class NfcPendingActivityTest extends BridgeTest {

    @Test
    public void ndefTagStoresLaunchArgsOpensWebViewAndPageReadsThemOnce() throws Exception {
        // The hardware flag and the system feature are both set so that
        // NfcAdapter.getDefaultAdapter returns an adapter that can then be enabled.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // The spaces around the second payload show that record texts are trimmed, since the check
        // on data index 1 expects plain "lift".
        NdefMessage message = new NdefMessage(new NdefRecord[]{
                NdefRecord.createMime("text/plain", "door-7".getBytes(StandardCharsets.UTF_8)),
                NdefRecord.createMime("text/plain", " lift ".getBytes(StandardCharsets.UTF_8))});
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message});
        NfcPendingActivity nfc = Robolectric.buildActivity(NfcPendingActivity.class, tag).setup().get();

        Intent web = shadowOf(nfc).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("appOnLaunch", web.getStringExtra("type"));
        assertTrue(nfc.isFinishing());

        // The bridge reply's data field is itself a JSON string holding action and data, and that
        // inner data is again a JSON array encoded as a string, hence the three levels of parsing.
        JSONObject args = new JSONObject(new JSONObject(call("__native_system__.getLaunchArgs", "{}")).getString("data"));
        assertEquals("nfc_tag", args.getString("action"));
        JSONArray data = new JSONArray(args.getString("data"));
        assertEquals("door-7", data.getString(0));
        assertEquals("lift", data.getString(1));
        // A second read answers an empty data value, so the first read consumed the stored
        // arguments.
        assertEquals("", new JSONObject(call("__native_system__.getLaunchArgs", "{}")).getString("data"));

        Robolectric.buildActivity(NfcPendingActivity.class).setup().newIntent(tag); // tag while in front
        assertTrue(call("__native_system__.getLaunchArgs", "{}").contains("door-7"));
    }
}
