/*
 * Reports whether a location can be asked for now. Either fine or coarse permission is enough, and
 * the system location switch must also be on.
 */
package check;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

/**
 * Whether a location can be asked for now: a location permission is granted and location is on.
 */
public class LocationCheck {

    public static boolean isAvailable(Context context) {
        boolean permitted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // A null LocationManager counts as unavailable rather than failing.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return permitted && manager != null && LocationManagerCompat.isLocationEnabled(manager);
    }
}
