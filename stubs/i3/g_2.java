// Stand-in for Play services' fused location client (obfuscated i3.g_2): hands on to Android's LocationManager.
package i3;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import m3.b_2;
import t3.w_2;

public final class g_2 {
    public final LocationManager manager;
    private final HashMap<b_2, LocationListener> listeners = new HashMap<>();

    public g_2(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    // Runs the call (such as c_2.h, the last known fix) on this client; the type (0) picks nothing here.
    public w_2 d(int type, t2.q<g_2> call) {
        w_2 task = new w_2();
        // The call completes the task before d returns; Play services completes it later.
        call.call.a(this, task);
        return task;
    }

    // Updates from the GPS and network providers at the request's interval, each as a
    // LocationResult to the callback on the looper.
    public void e(LocationRequest request, b_2 callback, Looper looper) {
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.a(new LocationResult(Collections.singletonList(location)));
            }
        };
        List<String> providers = manager.getAllProviders();
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (providers.contains(provider)) {
                // The request's priority is ignored: GPS and network both report whenever present,
                // each fix as its own one-element LocationResult.
                manager.requestLocationUpdates(provider, request.j, 0, listener, looper);
            }
        }
        LocationListener previous;
        synchronized (listeners) {
            previous = listeners.put(callback, listener);
        }
        if (previous != null) {
            manager.removeUpdates(previous);
        }
    }

    // Removes the updates of the key's callback; the task tells whether there were any.
    public w_2 c(t2.i_2.a_2<?> key, int methodKey) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(key.a);
        }
        if (listener != null) {
            manager.removeUpdates(listener);
        }
        w_2 task = new w_2();
        task.a(listener != null);
        return task;
    }
}
