// Stand-in for Play services' LocationServices: the location API key and a settings check that reads Android's location providers.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class LocationServices {
    public static final s2.a_2<s2.a_2.c_2.c_3> API = m3.c_2.a;
    public static final SettingsCheck SettingsApi = new SettingsCheck();

    public static final class SettingsCheck {
        // Success (0) while the GPS or the network provider is on; else 6 (resolution required)
        // with a PendingIntent that opens the system's location settings.
        public PendingResult checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            // The request is ignored: any enabled GPS or network provider passes, whatever the
            // request asks for.
            LocationManager manager = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
            Status status;
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                status = new Status(0, null);
            } else {
                status = new Status(6, PendingIntent.getActivity(client.context, 0,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE));
            }
            return new PendingResult(new m3.e_2(status));
        }
    }
}
