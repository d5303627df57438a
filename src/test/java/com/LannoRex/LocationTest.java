/*
 * Robolectric tests of how location reaches the overlay's position panel. GPS fixes are injected
 * through the shadow LocationManager, and the texts of one drawn frame are captured and checked.
 * They cover the warm-up before a fix counts, the metre and foot/degree-minute-second formats, and
 * the settings resolution when location is off. They also cover the service stopping on its
 * notification extra and the service keeping the source it was created with.
 */
package com.LannoRex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** The location to the position panel, location off and the service's stop. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    static final long T0 = 1700000000000L; // before the fix-time expiry

    static LocationManager manager() {
        return (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Every fix has an altitude of 2000 m and an accuracy of 5 m; its elapsed-realtime stamp comes
     * from the shadow clock, so it moves with advanceBy.
     */
    static Location fix(double lat, double lon, long time) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(2000.0);
        l.setAccuracy(5.0f);
        l.setTime(time);
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** Fixes 100 m apart, 2 s apart, from the GPS provider. */
    static void simulate(int count, long from) {
        for (int i = 0; i < count; i++) {
            ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
            // Fix i is 0.001° of latitude further north, and its time rises by 2000 ms per step
            // from the given start.
            shadowOf(manager()).simulateLocation(fix(46.0 + i * 0.001, 7.75, from + i * 2000L));
            // Idling after each fix lets the listener's main-thread callbacks run before the next
            // fix arrives.
            ShadowLooper.idleMainLooper();
        }
    }

    /** The texts one frame of the overlay draws. */
    static List<String> texts(MainActivity a) {
        List<String> texts = new ArrayList<>();
        // The override records every text in drawing order, so index 0 is the first line drawn.
        a.surfaceView.drawFrame(new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        return texts;
    }

    @Test
    public void fusedFixesWarmUpThenThePanelShowsThePositionInMetres() {
        shadowOf(manager()).setLastKnownLocation("gps", fix(45.999, 7.75, T0 - 2000L));
        ActivityController<MainActivity> c = StartTest.camera();
        MainActivity a = c.get();
        SurfaceView1 view = a.surfaceView;
        assertEquals(1, view.warmupFixes); // the last known fix, sent as the service is created after the launch
        simulate(2, T0);
        // Three warm-up fixes do not yet set hasGpsFix; the fourth, at 46.0 and T0 + 6000, does.
        assertEquals(3, view.warmupFixes);
        assertFalse(view.hasGpsFix);
        assertEquals(a.getString(R.string.GPS_Waiting), texts(a).get(0));
        simulate(1, T0 + 6000L); // on the parallel 46°N, the south edge of the grid loaded around it
        assertTrue(view.hasGpsFix);
        assertEquals(a.getString(R.string.GPS_DataImport), texts(a).get(0));
        texts(a); // the first panel frame loads the peaks and the geoid
        List<String> panel = texts(a);
        float geoid = view.peakData.geoidElevation;
        assertNotEquals(0f, geoid, 0f);
        assertTrue(panel.toString(), panel.contains("Latitude: 46.0"));
        assertTrue(panel.contains("Longitude: 7.75"));
        // The fix's 2000 m altitude minus the geoid height, rounded to two decimals: a geoid of
        // 53.4 m gives 1946.6m.
        assertTrue(panel.toString(), panel.contains("Elevation: " + Math.round((2000.0 - geoid) * 100.0) / 100.0 + "m"));
        assertTrue(panel.contains("Accuracy: 5.0m"));
        // Formatted in the default time zone from the last fix's time.
        assertTrue(panel.contains("Time: " + new SimpleDateFormat("HH:mm:ss").format(T0 + 6000L)));
        c.pause().stop().destroy();
    }

    @Test
    public void locationManagerWithTheLastKnownFixShowsFeetAndDegreesMinutesSeconds() {
        // The stored choices map to what the test checks: GPS priority 0 gives a LocationManager
        // listener, unit 1 gives feet, format 2 gives degrees, minutes and seconds, and elevation
        // base 1 gives Altitude instead of Elevation.
        StartTest.prefs().edit().putInt("GPS_Priority_Spinner1", 0).putBoolean("GPS_LastKnown_CheckBox", true)
                .putInt("Unit_Format_Spinner1", 1).putInt("GPS_Format_Spinner1", 2).putInt("ElevationBase_Spinner1", 1).commit();
        shadowOf(manager()).setLastKnownLocation("gps", fix(45.999, 7.75, T0 - 2000L));
        ActivityController<MainActivity> c = StartTest.camera();
        MainActivity a = c.get();
        assertNotNull(a.foregroundService.locationListener);
        assertEquals(1, a.surfaceView.warmupFixes);
        simulate(3, T0);
        assertTrue(a.surfaceView.hasGpsFix);
        texts(a);
        texts(a);
        List<String> panel = texts(a);
        // The last fix is at 46.002°: 0.002 × 3600 = 7.2″, which is shown as 46°0′7″; 7.75° is
        // shown as 7°45′0″.
        assertTrue(panel.toString(), panel.contains("Latitude: 46°0′7″"));
        assertTrue(panel.contains("Longitude: 7°45′0″"));
        // 2000 m ÷ 0.3048 = 6561.68 ft, with no geoid subtracted under this base; an accuracy of 5
        // m becomes 16.4 ft.
        assertTrue(panel.contains("Altitude: 6561.68ft"));
        assertTrue(panel.contains("Accuracy: 16.4ft"));
        c.pause().stop().destroy();
    }

    @Test
    public void locationOffStartsTheSettingsResolution() {
        shadowOf(manager()).setProviderEnabled("gps", false);
        shadowOf(manager()).setProviderEnabled("network", false);
        ActivityController<MainActivity> c = StartTest.camera();
        MainActivity a = c.get();
        assertEquals(-1, a.globalVariable.locationStatus);
        IntentSenderRequest request = shadowOf(a).getLastIntentSenderRequest();
        assertEquals(199, request.requestCode);
        // Sending the captured request opens the location source settings screen.
        request.send();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(a.getString(R.string.GPS_Unopen2), texts(a).get(0));
        c.pause().stop().destroy();
    }

    @Test
    public void serviceStopsItsUpdatesOnTheNotificationExtra() {
        ActivityController<MainActivity> c = StartTest.camera();
        ForegroundService service = c.get().foregroundService;
        assertFalse(shadowOf(manager()).getLocationUpdateListeners().isEmpty());
        // A plain start intent leaves the updates running; only the started_from_notification
        // extra removes the listeners and stops the service.
        service.onStartCommand(new Intent(), 0, 1);
        assertFalse(shadowOf(manager()).getLocationUpdateListeners().isEmpty());
        assertFalse(shadowOf(service).isStoppedBySelf());
        service.onStartCommand(new Intent().putExtra("com.LannoRex.started_from_notification", true), 0, 2);
        assertTrue(shadowOf(manager()).getLocationUpdateListeners().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
        c.pause().stop().destroy();
    }

    @Test
    public void theServiceKeepsTheSourceItWasCreatedWith() {
        // The system source (0) is stored, but the service was bound while the permissions were
        // still asked for: it took the fused source, and the grant must not switch it halfway.
        StartTest.prefs().edit().putBoolean("IntroFlag", true).putInt("GPS_Priority_Spinner1", 0).commit();
        ActivityController<MainActivity> c = Host.start(false);
        MainActivity a = c.get();
        c.pause();
        // The grant, with results of 0 (PERMISSION_GRANTED) for camera and fine location, arrives
        // while the activity is paused after a launch without permissions.
        a.onRequestPermissionsResult(124, new String[] {StartTest.CAMERA, StartTest.FINE}, new int[] {0, 0});
        // Cancelled so their tasks do not run during the rest of the test.
        a.countdownTimer.cancel();
        a.networkTimer.cancel();
        c.resume();
        simulate(4, T0);
        assertTrue(a.surfaceView.hasGpsFix);
        a.foregroundService.onStartCommand(new Intent().putExtra("com.LannoRex.started_from_notification", true), 0, 1);
        // No listener is left, so the grant did not add a second source beside the one the service
        // registered at creation.
        assertTrue(shadowOf(manager()).getLocationUpdateListeners().isEmpty());
        c.pause().stop().destroy();
    }
}
