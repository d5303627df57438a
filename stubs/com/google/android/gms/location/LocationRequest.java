// Stand-in for Play services' LocationRequest: the priority and the update interval (j, in ms) that i3.g_2 asks Android's LocationManager for.
package com.google.android.gms.location;

public final class LocationRequest {
    public int priority;
    public long j;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public void e(int priority) {
        this.priority = priority;
    }

    // The callers run this check before they set j; with no value passed there is nothing to check.
    public void d() {
    }
}
