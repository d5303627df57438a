/*
 * Runs the app once under Robolectric for inspection rather than assertion. It starts a stub
 * server on a folder, points the app at it through the lannorex.server property, adds an
 * accelerometer and a magnetometer, and launches MainActivity through Host. It then sends sensor
 * readings, renders the window, the overlay frames and any showing dialog into one bitmap saved as
 * target/screen.png, and prints the texts it finds. The properties peaks, fix and tilt optionally
 * add a peaks file, GPS fixes, and a flat-then-upright tilt that prints the map state.
 */
package com.LannoRex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import d3.fp1;
import p3.e_2;
import stubserver.StubServer;

/**
 * README's start command (mvn test -Dtest=AppStart): MainActivity as its host starts it, against the
 * stub server on the folder -DserverFolder (default target/server); prints the texts on screen and
 * of the dialog showing, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        // The folder is created if it is absent, so a first run can use the default target/server.
        File folder = new File(System.getProperty("serverFolder", "target/server"));
        folder.mkdirs();
        StubServer server = StubServer.start(folder);
        // Set before the launch so the app uses the stub server from its start; it is cleared at
        // the end.
        System.setProperty("lannorex.server", server.baseUrl);
        // A user who has seen the intro pages before, on a phone with both sensors and, with
        // -Dpeaks=FILE, that file as <external storage>/Lannorex/user-specified.txt.
        Host.app().getSharedPreferences("UserDefault", 0).edit().putBoolean("IntroFlag", true).commit();
        SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        if (System.getProperty("peaks") != null) {
            Terrain.peaks(new String(Files.readAllBytes(Paths.get(System.getProperty("peaks"))), "UTF-8").trim());
        }
        new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)).drawText("", 0, 0, new Paint());
        ActivityController<MainActivity> controller = Host.start(true);
        MainActivity activity = controller.get();
        // -Dfix=lat,lon,alt: the GPS's fixes; the device held upright, facing north-east.
        if (System.getProperty("fix") != null) {
            String[] fix = System.getProperty("fix").split(",");
            // The three comma-separated parts are parsed in order as latitude, longitude and
            // altitude; fewer than three parts throw.
            Terrain.fixes(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]), Double.parseDouble(fix[2]));
        }
        // A magnetic reading goes first. tilt then sends gravity of 9.81 along x, the upright
        // pose, and idles the looper so the view swap runs.
        send(sensors, magnetometer, new float[] {-30f, 10f, 20f});
        tilt(activity, sensors, accelerometer, new float[] {9.81f, 0f, 0f});
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized from the laid-out decor view. Painting it black first gives parts
        // the views leave transparent a solid colour in the PNG.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(0xFF000000);
        root.draw(canvas);
        print(root);
        // The overlay is drawn into its own bitmap and laid over the screen after the window;
        // nothing is drawn when surfaceView is null.
        if (activity.surfaceView != null) {
            Bitmap overlay = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            // The frames before the one shown: the first ones with a position load the peaks.
            for (int i = 0; i < 3; i++) {
                activity.surfaceView.drawFrame(new Canvas(overlay));
            }
            // This fourth frame is the one kept, and its drawText override prints each overlay
            // text before drawing it.
            activity.surfaceView.drawFrame(new Canvas(overlay) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    System.out.println("overlay: " + text);
                    super.drawText(text, x, y, paint);
                }
            });
            canvas.drawBitmap(overlay, 0, 0, null);
        }
        // Only the latest dialog is examined, and only while it is still showing; a title is
        // printed only for alert dialogs.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            if (dialog instanceof AlertDialog) {
                System.out.println("dialog: " + org.robolectric.Shadows.shadowOf((AlertDialog) dialog).getTitle());
            }
            View dialogView = dialog.getWindow().getDecorView();
            print(dialogView);
            canvas.save();
            // The dialog's decor view is laid out apart from the activity's, so it is drawn
            // centred on the screen bitmap. save and restore keep the translation off any later
            // drawing.
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
        // -Dtilt=true: the device laid flat, camera down, opens the map; held upright again, the camera returns.
        if (Boolean.getBoolean("tilt")) {
            // Gravity along z is the device lying flat; the map's state is printed only when
            // googleMap has been set.
            tilt(activity, sensors, accelerometer, new float[] {0f, 0f, 9.81f});
            if (activity.mapController.googleMap != null) {
                fp1 map = activity.mapController.googleMap;
                System.out.println("map: type " + map.mapType + ", camera " + map.a.camera.target.latitude + ", "
                        + map.a.camera.target.longitude + ", bearing " + map.a.camera.bearing);
                for (e_2 marker : map.markers) {
                    System.out.println("marker: " + marker.i + " | " + marker.j);
                }
            }
            tilt(activity, sensors, accelerometer, new float[] {9.81f, 0f, 0f});
            // Compares the content view's first child with cameraLayout to print whether the
            // camera screen came back.
            System.out.println("camera screen again: " + (((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) == activity.cameraLayout));
        }
        controller.pause().stop().destroy();
        server.stop();
        // Cleared so later tests in the same JVM start without the server address.
        System.clearProperty("lannorex.server");
    }

    /**
     * Delivers one reading with the given values to every listener registered on that sensor.
     */
    private static void send(SensorManager sensors, Sensor sensor, float[] values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    /** The accelerometer's reading as the device is held, then the second the view swap waits. */
    private static void tilt(MainActivity activity, SensorManager sensors, Sensor accelerometer, float[] gravity) throws InterruptedException {
        // Twelve readings 110 ms apart take about 1.3 s of real time, because Thread.sleep really
        // waits. The looper is then idled for 1 s so delayed main-thread work runs.
        for (int i = 0; i < 12; i++) {
            Thread.sleep(110);
            send(sensors, accelerometer, gravity);
        }
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Prints the view tree depth first. Hidden views are skipped together with their children,
     * non-empty TextViews print their class and text, and groups recurse. Any other view,
     * including an empty TextView, prints only its class name.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else {
            System.out.println(view.getClass().getSimpleName());
        }
    }
}
