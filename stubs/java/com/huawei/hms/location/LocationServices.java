// Stand-in for HMS Location Kit's LocationServices (com.huawei.hms.location, not served by any
// registry here): gives the fused client, which hands on to the platform LocationManager.
package com.huawei.hms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
