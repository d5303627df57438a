// Stand-in for Play services' last-location call (obfuscated i3.c_2.h): completes the task with the newest last known fix of Android's providers, or null.
package i3;

import android.location.Location;

import t3.w_2;

public final class c_2 implements t2.q.Call<g_2> {
    public static final c_2 h = new c_2();

    @Override
    public void a(g_2 client, w_2 task) {
        Location newest = null;
        for (String provider : client.manager.getAllProviders()) {
            Location location = client.manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        task.a(newest);
    }
}
