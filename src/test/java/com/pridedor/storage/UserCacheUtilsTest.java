/*
 * Tests the __native_user_cache__ bridge, checking values read back through get and the raw
 * contents of the app_prefs preferences file.
 */
package com.pridedor.storage;

import static org.junit.Assert.*;

import com.pridedor.webview.BridgeTest;

import org.json.JSONObject;
import org.junit.Test;

public class UserCacheUtilsTest extends BridgeTest {

    private String get(String key) throws Exception {
        // The key is sent as a quoted JSON string, not an object, and the reply's data field holds
        // the value.
        return new JSONObject(call("__native_user_cache__.get", "\"" + key + "\"")).getString("data");
    }

    @Test
    public void setGetRemovePlainAndEncrypted() throws Exception {
        call("__native_user_cache__.set", "{\"key\":\"a\",\"value\":\"plain\"}");
        call("__native_user_cache__.set", "{\"key\":\"b\",\"value\":\"secret\",\"encrypt\":true}");
        assertEquals("plain", get("a"));
        assertEquals("secret", get("b"));
        // The stored form of the encrypted entry does not contain the plain text, though get still
        // returns it.
        assertFalse(app.getSharedPreferences("app_prefs", 0).getString("b", "").contains("secret"));
        call("__native_user_cache__.remove", "\"a\"");
        // A removed key reads back as an empty string.
        assertEquals("", get("a"));
    }

    @Test
    public void emptyKeyOrValueIsIgnored() throws Exception {
        call("__native_user_cache__.set", "{\"key\":\"\",\"value\":\"v\"}");
        call("__native_user_cache__.set", "{\"key\":\"c\",\"value\":\"\"}");
        assertEquals("", get("c"));
        // Neither write left any entry, so an empty key and an empty value are both dropped.
        assertTrue(app.getSharedPreferences("app_prefs", 0).getAll().isEmpty());
    }
}
