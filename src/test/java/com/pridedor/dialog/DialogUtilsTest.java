/*
 * Opens each __native_dialog__ kind through the page bridge and checks the events it reports, in
 * order: show on opening, confirm or cancel from a button, then dismiss. The synchronous data of
 * an open is the dialog's key, for example one starting with confirm# for alert or prompt# for
 * prompt. close takes that key to shut a loading or toast.
 */
package com.pridedor.dialog;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.pridedor.webview.BridgeTest;

import org.json.JSONObject;
import org.junit.Test;

public class DialogUtilsTest extends BridgeTest {

    private String open(String method, String arg) throws Exception {
        // Returns the synchronous answer's data, which for an open is the dialog's key.
        return new JSONObject(call("__native_dialog__." + method, arg)).getString("data");
    }

    @Test
    public void alertReportsShowConfirmDismiss() throws Exception {
        assertTrue(open("alert", "{\"message\":\"m\"}").startsWith("confirm#"));
        assertEquals("{\"type\":\"show\"}", answer());
        click("确认");
        assertEquals("{\"type\":\"confirm\"}", peek());
        assertEquals("{\"type\":\"dismiss\"}", answer());
    }

    @Test
    public void confirmReportsCancel() throws Exception {
        open("confirm", "{\"message\":\"m\",\"cancelButtonText\":\"不要\"}");
        click("不要");
        assertEquals("{\"type\":\"cancel\"}", peek());
        assertEquals("{\"type\":\"dismiss\"}", answer());
    }

    @Test
    public void promptSendsTypedText() throws Exception {
        assertTrue(open("prompt", "{\"title\":\"t\"}").startsWith("prompt#"));
        answer();
        ((EditText) find(v -> v instanceof EditText)).setText("typed");
        click("确认");
        // A prompt's confirm carries the typed text as data.value.
        assertEquals("{\"type\":\"confirm\",\"data\":{\"value\":\"typed\"}}", peek());
    }

    @Test
    public void loadingAndToastCloseByKey() throws Exception {
        for (String m : new String[]{"loading", "toast"}) {
            // A 60-second duration keeps each dialog open until close is called with its key.
            String key = open(m, "{\"message\":\"wait\",\"duration\":60000}");
            assertEquals("{\"type\":\"show\"}", answer());
            call("__native_dialog__.close", "\"" + key + "\"");
            assertEquals("{\"type\":\"dismiss\"}", answer());
        }
    }
}
