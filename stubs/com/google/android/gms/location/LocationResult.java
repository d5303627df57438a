// Stand-in for Play services' LocationResult: the fixes of one update, oldest first.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {
    public final List<Location> h;

    public LocationResult(List<Location> locations) {
        h = locations;
    }
}
