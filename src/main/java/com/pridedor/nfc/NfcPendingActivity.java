/*
 * Activity that catches NFC tags while in the foreground and turns the record payloads of the
 * first NDEF message into a launch argument for the web view. onCreate gets the adapter and builds
 * a single-top PendingIntent back to this activity. onResume enables foreground dispatch with it
 * and onPause disables it, so tags are caught only while the activity is visible. A tag intent,
 * arriving either as the starting intent or through onNewIntent, is parsed and saved under
 * LaunchArgs, then WebViewActivity starts and this task is closed.
 */
package com.pridedor.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.pridedor.webview.WebViewActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import config.SharedPrefsUtils;
import config.AppUrlProvider;

import deviceutils.WindowUtils;

public class NfcPendingActivity extends Activity {
    public NfcAdapter nfcAdapter;
    public PendingIntent pendingIntent;

    /**
     * With no adapter nothing is set up. With NFC turned off, the user is sent to the NFC settings
     * screen and pendingIntent stays null.
     */
    public final void initNfc(Context context) {
        // Check if the device is NFC capable and if NFC is enabled
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            return;
        } else if (!nfcAdapter.isEnabled()) {
            startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
            return;
        }

        // 注册一个标签检测意图
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
    }


    /**
     * Only the first NDEF message is read. Each record payload is decoded as UTF-8 and trimmed,
     * and the list is stored as a JSON string under data; two records give a two-element array
     * with action nfc_tag. An intent without NDEF messages stores nothing, and with executeLaunch
     * false the map is built but not saved.
     */
    public final void handleNfcIntent(Intent intent, boolean executeLaunch) {
        // 获取NFC数据
        Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

        ArrayList<String> list = new ArrayList();
        if (rawMessages != null) {
            NdefMessage msg = (NdefMessage) rawMessages[0];
            NdefRecord[] records = msg.getRecords();
            for (NdefRecord record : records) {
                byte[] payload = record.getPayload();
                String data = new String(payload, StandardCharsets.UTF_8);
                list.add(data.trim());
            }
            Map map = new HashMap();
            map.put("action", "nfc_tag");
            map.put("data", GsonUtils.toJson(list));
            if (executeLaunch) {
                SharedPrefsUtils.putString(getApplicationContext(), "LaunchArgs", GsonUtils.toJson(map));
            }
        }
    }

    /**
     * finish and finishAffinity close this activity and the rest of its task, leaving the web
     * view, started with the app URL and type appOnLaunch, as the visible activity.
     */
    public final void launchWebView() {
        finish();
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", new AppUrlProvider().getUrl());
        intent.putExtra("type", "appOnLaunch");
        startActivity(intent);
        finishAffinity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setupWindow(getWindow());
        initNfc(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("nfc", "onNewIntent: ");

        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()) ||
                NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()) ||
                NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            handleNfcIntent(intent, true);
            // 启动应用
            launchWebView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            Log.i("onPause", "onPause: 关闭监听nfc设备");
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onResume() {
        // Dispatch is enabled again on each resume because onPause disables it; while NFC is off
        // it returns early and nothing is enabled.
        super.onResume();
        if (nfcAdapter == null) {
            return;
        } else if (!nfcAdapter.isEnabled()) {
            return;
        }
        Intent intent = getIntent();
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);

        // Covers the activity being started by a tag intent itself; onNewIntent covers tags
        // scanned while it is already in front.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()) ||
                NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()) ||
                NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            handleNfcIntent(intent, true);
            // 启动应用
            launchWebView();
        }
    }
}
