/*
 * Feeds shadowed accelerometer and magnetometer readings into the camera activity started by
 * StartTest.camera. It checks three results: the surface view's smoothed sensorAngles, the compass
 * label and horizon colour that drawFrame draws, and the toast shown when no magnetic data arrive.
 * device() registers both sensors and sets the sampling preference before any test launches the
 * activity. send() spaces readings 25 ms apart, so each falls outside the 20 ms sampling interval.
 * assertFacingSouth is shared by the tests for portrait-natural and landscape-natural devices,
 * which must reach the same angles from axes turned by 90 degrees. Each test destroys its own
 * controller.
 */
package com.LannoRex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The two motion sensors turned into the view's angles, compass label and horizon. */
@RunWith(RobolectricTestRunner.class)
public class OrientationTest {
    // Landscape, upright, the camera facing south: gravity along the device's x, the field's
    // horizontal part (north) along its z and its vertical part (down) against x.
    static final float[] GRAVITY = {9.81f, 0f, 0f}, FIELD = {-40f, 0f, 20f};
    final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    static SensorManager sensors() {
        return (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
    }

    /** The device's two sensors; sampled every 20 ms (SensorSensitivity 0). */
    @Before
    public void device() {
        shadowOf(sensors()).addSensor(accelerometer);
        shadowOf(sensors()).addSensor(magnetometer);
        // Committed before StartTest.camera() launches the activity, so the activity reads the 20
        // ms interval when it registers.
        StartTest.prefs().edit().putInt("SensorSensitivity", 0).commit();
    }

    /**
     * Each round sends gravity and then the field; a null field sends only the accelerometer,
     * which is how the missing-magnetometer test is built.
     */
    void send(int rounds, float[] gravity, float[] field) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            // The sleep keeps each round outside the sampling interval, so no reading is dropped
            // as too early.
            Thread.sleep(25);
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(gravity).build());
            if (field != null) {
                shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(field).build());
            }
        }
    }

    /** Faces south: azimuth 90 (the device's y axis east), pitch 0, roll 270, drawn as 180° (S) with a level horizon. */
    static void assertFacingSouth(MainActivity a) {
        // Index 0 is the azimuth, 1 the pitch and 2 the roll, all in degrees.
        float[] sensorAngles = a.surfaceView.sensorAngles;
        assertEquals(90f, sensorAngles[0], 0.1f);
        assertEquals(0f, sensorAngles[1], 0.1f);
        assertEquals(270f, sensorAngles[2], 0.1f);
        List<String> texts = new ArrayList<>();
        List<Integer> lines = new ArrayList<>();
        // A Canvas subclass records what drawFrame draws instead of painting it: the label texts
        // and the colour of every line.
        a.surfaceView.drawFrame(new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }

            @Override
            public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
                lines.add(paint.getColor());
            }
        });
        // The recorded texts are passed as the failure message, so a missing label shows what was
        // drawn instead.
        assertTrue(texts.toString(), texts.contains("180° (" + a.getString(R.string.Azimuth_S) + ")"));
        assertTrue(texts.contains("(0°)"));
        assertTrue(lines.contains(0xFFFFFF00)); // level: the horizon turns yellow
    }

    @Test
    public void sensorsGiveSmoothedAnglesCompassLabelAndHorizon() throws InterruptedException {
        ActivityController<MainActivity> c = StartTest.camera();
        MainActivity a = c.get();
        send(1, GRAVITY, FIELD);
        assertTrue(a.surfaceView.hasSensorData);
        assertTrue(a.surfaceView.sensorAngles[0] < 45f); // one sample among ten: still smoothed away
        // Eleven more rounds make twelve in all, enough for the smoothed azimuth to come within
        // 0.1 degree of 90.
        send(11, GRAVITY, FIELD);
        assertFacingSouth(a);
        c.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "land")
    public void naturallyLandscapeDevicesSwapTheAxes() throws InterruptedException {
        // A landscape configuration with rotation 0 describes a device whose natural orientation
        // is landscape.
        shadowOf(((WindowManager) Host.app().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        ActivityController<MainActivity> c = StartTest.camera();
        MainActivity a = c.get();
        assertEquals(2, a.screenRotation);
        // The same pose, measured on axes turned by 90 degrees.
        send(12, new float[] {0f, 9.81f, 0f}, new float[] {0f, -40f, 20f});
        assertFacingSouth(a);
        c.pause().stop().destroy();
    }

    @Test
    public void noMagneticDataWarnsAfterAHundredFrames() throws InterruptedException {
        ActivityController<MainActivity> c = StartTest.camera();
        MainActivity a = c.get();
        // Three accelerometer-only rounds leave the magnetic input empty.
        send(3, GRAVITY, null);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        // The first hundred frames without magnetic data show no toast; the warning appears only
        // on the 101st.
        for (int i = 0; i < 100; i++) {
            a.surfaceView.drawFrame(canvas);
        }
        // Idling the looper shows any toast that the frames posted before the check.
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getTextOfLatestToast());
        a.surfaceView.drawFrame(canvas);
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.Msg_MagneticSensor_Error3), ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();
    }
}
