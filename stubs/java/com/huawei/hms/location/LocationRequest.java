// Stand-in for HMS Location Kit's LocationRequest (not served by any registry here). The platform
// has no address lookup inside a fix, so needAddress is kept but changes nothing.
package com.huawei.hms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority = PRIORITY_HIGH_ACCURACY;
    int numUpdates = Integer.MAX_VALUE;
    long expirationDuration = Long.MAX_VALUE;
    boolean needAddress;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    public LocationRequest setExpirationDuration(long millis) {
        this.expirationDuration = millis;
        return this;
    }

    public LocationRequest setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }
}
