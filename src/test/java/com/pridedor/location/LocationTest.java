/*
 * Tests __native_location__ with Robolectric's shadow LocationManager and a Geocoder shadow,
 * AddressBook, whose getFromLocation answers whatever list the test has stored. A new bridge is
 * created and added to the page before each test. getLocation blocks its caller until a fix
 * arrives or the timeout ends, so it runs on its own thread while the test waits for a listener
 * and then simulates a fix. Without permission or without a fix, the answer has -360 coordinates
 * and an empty address.
 */
package com.pridedor.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.pridedor.webview.BridgeTest;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@Config(shadows = LocationTest.AddressBook.class)
public class LocationTest extends BridgeTest {
    /** Plays the geocoding service: every Geocoder answers these addresses. */
    @Implements(Geocoder.class)
    public static class AddressBook {
        /**
         * Shared by every Geocoder; empty until a test sets it.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    private ShadowLocationManager lm;

    @Before
    public void freshBridge() {
        // The bridge is a process-wide singleton; each test's application needs its own.
        LocationUtils.instance = null;
        // Registered under the name the page calls.
        page.webView.addJavascriptObject(LocationUtils.getInstance(), "__native_location__");
        lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Location is reported as enabled, so only permission and the availability of a fix vary
        // between tests.
        lm.setLocationEnabled(true);
    }

    private static Location fix(double lng, double lat) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lng);
        l.setLatitude(lat);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private JSONObject location(int timeout) throws Exception {
        // The answer's data is itself JSON text holding longitude and latitude, hence the second
        // parse.
        return new JSONObject(new JSONObject(call("__native_location__.getLocation", "{\"timeout\":" + timeout + "}")).getString("data"));
    }

    @Test
    public void getLocationWaitsForSimulatedFix() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The page's call blocks its (JS) thread while the fix is asked for.
        FutureTask<JSONObject> page = new FutureTask<>(() -> location(5000));
        new Thread(page).start();
        while (lm.getLocationUpdateListeners().isEmpty()) Thread.sleep(10);
        lm.simulateLocation(fix(113.93, 22.53));
        // Idling the main looper delivers the simulated fix, which wakes the waiting call.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject answer = page.get(5, TimeUnit.SECONDS);
        assertEquals(113.93, answer.getDouble("longitude"), 1e-9);
        assertEquals(22.53, answer.getDouble("latitude"), 1e-9);
        // After answering, the bridge has removed its listener.
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void getAddressJoinsGeocoderParts() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With a last known GPS fix present, getAddress joins the geocoder's country, admin area,
        // locality and sub-locality with /. A null sub-locality is left out, as shown below.
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(113.93, 22.53));
        Address a = new Address(Locale.CHINA);
        a.setCountryName("中国");
        a.setAdminArea("广东省");
        a.setLocality("深圳市");
        a.setSubLocality("南山区");
        AddressBook.addresses = Collections.singletonList(a);
        String answer = new JSONObject(call("__native_location__.getAddress", "{\"timeout\":100}")).getString("data");
        assertEquals("中国/广东省/深圳市/南山区", answer);
        a.setSubLocality(null);
        assertEquals("中国/广东省/深圳市", new JSONObject(call("__native_location__.getAddress", "{\"timeout\":100}")).getString("data"));
    }

    @Test
    public void unavailableOrTimedOutAnswersMinus360() throws Exception {
        // No permission has been granted yet, so the answer carries -360.
        assertEquals(-360.0, location(100).getDouble("longitude"), 0);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        long start = System.currentTimeMillis();
        assertEquals(-360.0, location(300).getDouble("latitude"), 0);
        // With permission but no fix, the answer comes only after the full 300 ms timeout.
        assertTrue(System.currentTimeMillis() - start >= 300);
        // No fix also means an empty address.
        assertEquals("", new JSONObject(call("__native_location__.getAddress", "{\"timeout\":100}")).getString("data"));
    }
}
