/*
 * Obtains location fixes from either the system LocationManager or the g_2 client and republishes
 * each one, possibly null, as a local broadcast. onCreate builds the chosen listener or callback,
 * a request and a background handler thread, and creates the notification channel. A bound client
 * reaches the instance through LocalBinder and calls startLocationUpdates, which also starts the
 * service. A start intent flagged started_from_notification unregisters the listener or callback
 * and stops the service.
 */
package com.LannoRex;

import a0.o_2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import i3.g_2;

import m3.b_2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import t2.q;

import t3.i_2;
import t3.p_2;
import t3.w_2;

import u2.m_2;

/**
 * The location source is chosen once in onCreate; the other methods follow that choice
 * (locationManager is set only for the system one), as priority and permissions may change later.
 */
public class ForegroundService extends Service {

    public static final int DEFAULT_ID = 0;
    public final LocalBinder binder = new LocalBinder();

    /**
     * Non-null only on the system-manager branch of onCreate; onStartCommand and
     * startLocationUpdates test it to pick which source to start or stop.
     */
    public LocationManager locationManager;
    public LocationListener locationListener;
    public g_2 fusedLocationClient;
    public b_2 locationCallback;
    public LocationRequest locationRequest;
    public Handler handler;
    public GlobalVariable globalVariable;
    public NotificationManager notificationManager;

    /**
     * Receivers of action com.LannoRex.broadcast read the fix under extra com.LannoRex.location;
     * it can be null, from an empty result or a provider with no cached fix.
     */
    public final void broadcastLocation(Location location) {
        Intent intent = new Intent("com.LannoRex.broadcast");
        intent.putExtra("com.LannoRex.location", location);
        // Queue the intent for every matching local receiver
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        globalVariable = (GlobalVariable) getApplicationContext();
        // Only priority 0 together with useSystemLocationManager picks the system manager; any
        // other combination, such as priority 0 with the flag false, uses the g_2 client.
        if (globalVariable.locationPriority == 0 && globalVariable.useSystemLocationManager) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    broadcastLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
        } else {
            // Makes sure the location services API is loaded
            s2.a_2<s2.a_2.c_2.c_3> api = m3.c_2.a;
            fusedLocationClient = new g_2(this);
            locationCallback = new b_2() {
                @Override
                public void a(LocationResult result) {
                    // Takes the newest entry, the last in result.h: with three entries it takes
                    // index 2, and an empty list yields a null broadcast.
                    Location location = result.h.size() == 0 ? null : result.h.get(result.h.size() - 1);
                    broadcastLocation(location);
                }};

            locationRequest = new LocationRequest();
            locationRequest.d();
            locationRequest.j = 1000L;
            // Priorities 2, 3 and 4 map to 102, 104 and 105; every other value, including 0 and 1,
            // falls back to 100.
            if (globalVariable.locationPriority == 2) locationRequest.e(102);
            else if (globalVariable.locationPriority == 3) locationRequest.e(104);
            else if (globalVariable.locationPriority == 4) locationRequest.e(105);
            else locationRequest.e(100);
            // A SecurityException here is swallowed, so onCreate still goes on to the handler
            // thread and notification channel.
            try {
                // Request the last known location and broadcast it once available
                q.a_2 builder = new q.a_2<>();
                builder.a = i3.c_2.h;
                builder.d = 2414;
                w_2 task = fusedLocationClient.d(0, builder.a());
                task.b.a(new p_2(i_2.a, location -> broadcastLocation((Location) location)));
                task.o();
            } catch (SecurityException e) {
            }
        }

        HandlerThread thread = new HandlerThread("ForegroundService");
        // Must be started first: getLooper returns null for a thread that is not alive, and a
        // Handler built on a null looper fails.
        thread.start();
        handler = new Handler(thread.getLooper());

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // NotificationChannel exists only from API 26, so older releases skip creating it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel("channel_01", name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a start flagged this way does any work; other starts, including the one from
        // startLocationUpdates, just return.
        boolean startedFromNotification = intent.getBooleanExtra("com.LannoRex.started_from_notification", false);
        if (startedFromNotification) {
            try {
                if (locationManager != null) {
                    locationManager.removeUpdates(locationListener);
                } else {
                    // Checks the callback is non-null and its type name non-empty, then hands it,
                    // wrapped with that name, to c together with 2418.
                    b_2 callback = locationCallback;
                    String listenerType = b_2.class.getSimpleName();
                    m_2.i(callback, "Listener must not be null");
                    if (TextUtils.isEmpty(listenerType)) {
                        throw new IllegalArgumentException("Listener type must not be empty");
                    }
                    fusedLocationClient.c(new t2.i_2.a_2<>(callback, listenerType), 2418).e(Runnable::run, o_2.l);
                }
                stopSelf();
            } catch (SecurityException e) {
            }
            // Repeated outside the try so the service stops even when a SecurityException cuts the
            // block short before the first stopSelf.
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    public final void startLocationUpdates() {
        // Starting itself keeps the service alive after clients unbind, since a started service
        // lasts until stopSelf or stopService.
        startService(new Intent(getApplicationContext(), com.LannoRex.ForegroundService.class));

        // Registers network, then GPS, each with zero minimum time and distance, feeding the same
        // listener; with neither enabled, nothing is registered.
        if (locationManager != null) {
            boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (network_enabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                if (locationManager != null && globalVariable.useLastKnownLocation) {
                    // getLastKnownLocation returns null when that provider has no cached fix, and
                    // the null is broadcast as is.
                    broadcastLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
                }
            }
            if (gps_enabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                if (locationManager != null && globalVariable.useLastKnownLocation) {
                    broadcastLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                }
            }
        } else {
            try {
                // Looper.myLooper() is the calling thread's looper, null on a thread without one;
                // a SecurityException leaves updates unregistered.
                fusedLocationClient.e(locationRequest, locationCallback, Looper.myLooper());
            } catch (SecurityException e) {
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, not onBind, when clients bind again after
        // all have unbound.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        // Each time a client binds, the service leaves the foreground state and removes its
        // notification.
        stopForeground(true);
        super.onRebind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        stopForeground(true);
        return binder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Drops pending work on the background handler and ends its thread.
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
    }

    public final class LocalBinder extends Binder {
        public ForegroundService getService() {
            return ForegroundService.this;
        }
    }
}
