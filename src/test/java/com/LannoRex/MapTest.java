/*
 * Drives MainActivity under Robolectric with shadowed accelerometer and magnetometer readings, and
 * checks the swap between the camera layout and the map. start() seeds the preferences, launches
 * through Host.start and cancels both timers so no background task runs during looper idling. It
 * then writes Terrain's data and sends one magnetic reading and an upright tilt, so every test
 * begins on the camera. tilt() is the only way the tests change the pose: each call sends one
 * reading and lets the delayed swap finish. The tests then read the map's camera, polylines and
 * markers, and the refusal once the session limit is passed.
 */
package com.LannoRex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import d3.fp1;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import p3.e_2;

/** Pointing the device down opens the map of the position, the view direction and the peaks; raising it returns to the camera. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    // Landscape and upright (gravity along the device's x: roll 270, the camera zone), or lying
    // flat with the camera down (gravity along z: roll 0, past the 80 degree threshold).
    static final float[] UPRIGHT = {9.81f, 0f, 0f}, FLAT = {0f, 0f, 9.81f};
    /**
     * Both sensor types are registered with the shadow SensorManager in start(), so the activity
     * finds a sensor of each kind.
     */
    final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    ActivityController<MainActivity> controller;
    MainActivity a;

    /**
     * The same SensorManager is used to add the sensors and to push readings to whatever listeners
     * the activity registered.
     */
    static SensorManager sensors() {
        return (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Terrain's tile and peaks, the satellite map chosen (GMapType 2), sensors sampled every 20 ms, the device upright. */
    @Before
    public void start() {
        // Added before Host.start, so the sensors already exist when the activity looks them up to
        // register its listeners.
        shadowOf(sensors()).addSensor(accelerometer);
        shadowOf(sensors()).addSensor(magnetometer);
        // Written before the launch, so the activity reads these values when it starts;
        // GMapType_int 2 comes back as the map type asserted in the first test.
        Host.app().getSharedPreferences("UserDefault", 0).edit().putBoolean("IntroFlag", true)
                .putInt("GMapType_int", 2).putInt("SensorSensitivity", 0).commit();
        controller = Host.start(true);
        a = controller.get();
        // With both timers cancelled, idling the looper in tilt() runs only the view swap and
        // whatever the sensor events post.
        a.countdownTimer.cancel();
        a.networkTimer.cancel();
        Terrain.write(a.globalVariable.storagePath);
        // One magnetic reading is enough here, since later poses change only gravity; it matches
        // the field OrientationTest uses for facing south.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(new float[] {-40f, 0f, 20f}).build());
        tilt(UPRIGHT);
    }

    @After
    public void end() {
        controller.pause().stop().destroy();
    }

    /** One accelerometer reading, then the second the view swap waits. */
    void tilt(float[] gravity) {
        try {
            // The pause keeps consecutive readings more than the 20 ms sampling interval apart; an
            // interruption only shortens it, so it is ignored.
            Thread.sleep(25);
        } catch (InterruptedException e) {
        }
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(gravity).build());
        // Advancing the paused looper by a full second lets the delayed view swap run before the
        // caller checks which view is shown.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    boolean onCamera() {
        // The map replaces the camera layout as the content view's first child, so comparing that
        // child tells which one is on screen.
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0) == a.cameraLayout;
    }

    /** Each marker as "title | snippet | icon". */
    static List<String> markers(fp1 map) {
        List<String> all = new ArrayList<>();
        // The list keeps the map's own marker order, which the exact list comparisons below depend
        // on.
        for (e_2 m : map.markers) all.add(m.i + " | " + m.j + " | " + m.k.value);
        return all;
    }

    @Test
    public void tiltedDownShowsMapTiltedBackCamera() {
        Terrain.fixes(Terrain.LAT, Terrain.LON, 900);
        // Drawing frames before the tilt fills the surface view's current location and display
        // angles, which the map's camera is compared with below.
        for (int i = 0; i < 3; i++) Terrain.draw(a);
        tilt(FLAT);
        assertFalse(onCamera());
        fp1 map = a.mapController.googleMap;
        assertEquals(2, map.mapType);
        assertTrue(map.a.myLocationEnabled);
        assertEquals(a.surfaceView.currentLocation.getLatitude(), map.a.camera.target.latitude, 1e-9);
        assertEquals(Terrain.LON, map.a.camera.target.longitude, 1e-9);
        // The bearing must equal the displayed azimuth exactly (delta 0).
        assertEquals(a.surfaceView.displayAngles[0], map.a.camera.bearing, 0);
        // The azimuth line from the position, and the view angle's V with its apex there.
        assertEquals(2, map.polylines.size());
        // The snippet rounds the displayed azimuth to whole degrees, e.g. 179.6 becomes
        // "Azimuth:180°".
        String azimuth = "Azimuth:" + Math.round(a.surfaceView.displayAngles[0]) + "°";
        int star = android.R.drawable.star_on; // user-specified peaks (list 99)
        // The position and the viewing direction come first, then the peaks, which in this fixture
        // appear in order of increasing distance: 5.0, 6.0, 10.0 and 71.7 km.
        assertEquals(List.of("My location | " + azimuth + " | " + R.mipmap.map_pivot,
                "Viewing direction | " + azimuth + " | " + android.R.drawable.arrow_up_float,
                "Alpha(Elevation:2500m) | Distance:5.0km ; First line ; Second line | " + star,
                "Epsilon(Elevation:2000m) | Distance:6.0km | " + star,
                "Beta(Elevation:2000m) | Distance:10.0km | " + star,
                "Delta(Elevation:4000m) | Distance:71.7km | " + star), markers(map));

        // Raising the device discards the map, so googleMap is null until the next opening.
        tilt(UPRIGHT);
        assertTrue(onCamera());
        assertNull(a.mapController.googleMap);

        // Imperial units: elevations scale by 3.28 (2500 m gives 8200 ft), distances by about
        // 0.621 (71.7 km gives 44.5 mi).
        a.globalVariable.unitFormat = 1;
        tilt(FLAT);
        // subList(2, 6) skips the position and direction markers, whose texts hold no units.
        assertEquals(List.of("Alpha(Elevation:8200ft) | Distance:3.1mi ; First line ; Second line | " + star,
                "Epsilon(Elevation:6560ft) | Distance:3.7mi | " + star,
                "Beta(Elevation:6560ft) | Distance:6.2mi | " + star,
                "Delta(Elevation:13120ft) | Distance:44.5mi | " + star), markers(a.mapController.googleMap).subList(2, 6));
    }

    /** Eleven openings per session (mapRetryCount > 10 refuses), then the limit message and the camera stays. */
    @Test
    public void openingsPastTheLimitAreRefused() {
        Terrain.manual(a, Terrain.LAT, Terrain.LON, Terrain.GROUND);
        Terrain.draw(a);
        int opened = 0;
        // Capped at 20 attempts. The loop stops on the first downward tilt that leaves the camera
        // showing, before opened is incremented, so opened counts only the successful openings.
        for (; opened < 20; opened++) {
            tilt(FLAT);
            if (onCamera()) break;
            tilt(UPRIGHT);
        }
        assertEquals(11, opened);
        // A refused opening leaves no map object behind.
        assertNull(a.mapController.googleMap);
        assertTrue(ShadowToast.showedToast(a.getString(R.string.ErrorMsg_Map_ExceedLimit)));
    }

    /** A typed position across the 180th meridian: the map centres on it and puts the peak east of it at its own longitude. */
    @Test
    public void typedPositionNearDateLineKeepsPeakLongitude() {
        // The observer at 179.95 and this peak at -179.95 lie on opposite sides of the 180th
        // meridian.
        Terrain.peaks("East#46.5#-179.95#2000");
        Terrain.manual(a, 46.5, 179.95, 1000);
        Terrain.draw(a);
        // Drawing with both sides of the meridian in play gives the peak data a non-zero
        // meridianShift; the map must still not carry that shift over.
        assertEquals(18, a.surfaceView.peakData.meridianShift);
        tilt(FLAT);
        fp1 map = a.mapController.googleMap;
        assertEquals(179.95, map.a.camera.target.longitude, 1e-9);
        // Index 2 is the first peak, after the two direction markers.
        e_2 east = map.markers.get(2);
        assertEquals("East(Elevation:2000m)", east.i);
        // The peak keeps its negative longitude rather than being moved past 180.
        assertEquals(-179.95, east.h.longitude, 1e-4);
    }
}
