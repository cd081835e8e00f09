// Stand-in for HMS Location Kit's LocationResult (not served by any registry here): the fixes of
// one update, newest last.
package com.huawei.hms.location;

import android.location.Location;

import java.util.List;

public class LocationResult {

    private final List<Location> locations;

    public LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
