// Stand-in for HMS Location Kit's FusedLocationProviderClient (not served by any registry here):
// hands on to the platform LocationManager (GPS for high accuracy, else network). Tasks complete
// on the thread the platform answers on; a missing permission fails them.
package com.huawei.hms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known fix of the enabled providers; null when there is none. */
    public Task<Location> getLastLocation() {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        try {
            Location newest = null;
            // This compares only the cached fixes of the platform providers, whereas HMS keeps a
            // fused last location of its own.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            source.setResult(newest);
        } catch (SecurityException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // Every priority other than high accuracy maps to the platform network provider; the HMS
        // fused provider combines its sources, whatever the priority.
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        LocationListener listener = new LocationListener() {
            int count;

            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
                if (++count >= request.numUpdates) {
                    removeLocationUpdates(callback);
                }
            }
        };
        try {
            synchronized (listeners) {
                listeners.put(callback, listener);
            }
            locationManager.requestLocationUpdates(provider, 0L, 0F, listener, looper);
            if (request.expirationDuration != Long.MAX_VALUE) {
                new Handler(looper).postDelayed(() -> removeLocationUpdates(callback), request.expirationDuration);
            }
            source.setResult(null);
        } catch (SecurityException | IllegalArgumentException e) {
            synchronized (listeners) {
                listeners.remove(callback);
            }
            source.setException(e);
        }
        return source.getTask();
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        source.setResult(null);
        return source.getTask();
    }
}
