// Stand-in for HMS Location Kit's LocationCallback (not served by any registry here).
package com.huawei.hms.location;

public class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
