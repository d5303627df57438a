/*
 * Sets up what the app reads during a Robolectric test. write lays a flat tile with one raised
 * block under the app's storage path, and the peak list under external storage. manual or fixes
 * then sets the position: manual writes the globals, fixes goes through the shadow
 * LocationManager. face sets the view direction, and draw renders one frame into Frame, which
 * pairs each drawn string with its paint colour, so everything a test checks must be set up before
 * draw is called.
 */
package com.LannoRex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import app.settings.PeakVisibility;

/** Test data PeakVisibility reads (a synthetic terrain tile and user-specified.txt around LAT/LON), and ways to put a position and a view direction into the app. */
public final class Terrain {
    /** The observer: 46.5N 7.5E, in tile n46e007 of flat ground at GROUND metres. */
    public static final double LAT = 46.5, LON = 7.5, GROUND = 1000;
    /** Where PEAKS' Gamma is hidden: cells of 3000 m at 46.53..46.54N, 7.475..7.49E (3.5 to 4.5 km north-north-west). */
    public static final double[] BLOCK = {46.53, 46.54, 7.475, 7.49};
    /**
     * user-specified.txt lines (title#lat#lon#elevation[#label#description#source]). Facing north with a 60 degree view from LAT/LON
     * at GROUND: Alpha (5 km N, 2500 m, three info lines) is nearest the centre, Beta (10 km at 20 degrees) and Delta (70 km N,
     * beyond 60 km) are on screen too, Gamma (8 km at 340 degrees) is hidden behind BLOCK, Epsilon (6 km S) is behind the observer.
     */
    public static final String[] PEAKS = {
        "Alpha#46.545#7.5#2500#First line#Second line#Third line",
        "Beta#46.5845#7.5447#2000",
        "Gamma#46.5676#7.4643#1500",
        "Delta#47.13#7.7#4000",
        "Epsilon#46.446#7.5#2000"};

    /** Writes the tile and user-specified.txt with PEAKS for the app whose GlobalVariable.storagePath is given. */
    public static void write(String storagePath) {
        tile(storagePath);
        // Only the tile uses storagePath; peaks places user-specified.txt from Environment alone,
        // whatever path is passed.
        peaks(PEAKS);
    }

    /**
     * Writes <storagePath>/Peakview/Geo300/n46e007.geo as loadTiles reads it: byte 49 (elevation layer), byte 0 (no peak
     * text), 6 spare bytes, then 360 x 360 little-endian shorts, rows from 47N southward, columns from 7E eastward: GROUND
     * everywhere, 3000 m inside BLOCK.
     */
    public static File tile(String storagePath) {
        // tileFileName gets longitude 7, then latitude 46, the south-west corner of the one-degree
        // tile the loops below fill.
        File file = new File(storagePath + "/Peakview/Geo300/" + PeakVisibility.tileFileName(7, 46) + ".geo");
        file.getParentFile().mkdirs();
        // 8 header bytes plus 360 x 360 two-byte samples make 259208 bytes; Java zero-fills the
        // array, which leaves byte 1 and the six spare bytes at 0.
        byte[] data = new byte[8 + 360 * 360 * 2];
        data[0] = 49;
        for (int row = 0; row < 360; row++) {
            for (int col = 0; col < 360; col++) {
                // Each cell is 1/360 degree and is tested at its centre: row 0 sits at about
                // 46.99861N and row 359 at 46.00139N; column 0 sits at 7.00139E.
                double lat = 47 - (row + 0.5) / 360, lon = 7 + (col + 0.5) / 360;
                // The bounds are strict and apply to cell centres, so BLOCK raises rows 166 to 168
                // (46.5375 to 46.5319N) and columns 171 to 175 (7.4764 to 7.4875E), 15 cells in
                // all.
                int h = lat > BLOCK[0] && lat < BLOCK[1] && lon > BLOCK[2] && lon < BLOCK[3] ? 3000 : (int) GROUND;
                // Sample (row, col) starts at 8 + 2 * (row * 360 + col), low byte first: 1000
                // (0x03E8) is stored E8 03, and 3000 (0x0BB8) B8 0B.
                data[8 + (row * 360 + col) * 2] = (byte) h;
                data[9 + (row * 360 + col) * 2] = (byte) (h >> 8);
            }
        }
        try {
            Files.write(file.toPath(), data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    /** Writes user-specified.txt with these lines where loadPeaks reads it: <external storage>/Lannorex/, not under storagePath. */
    public static File peaks(String... lines) {
        File file = new File(Environment.getExternalStorageDirectory() + "/Lannorex/user-specified.txt");
        file.getParentFile().mkdirs();
        try {
            // Lines are joined with \n and end with one more, in UTF-8: peaks("A#1#2#3") writes
            // "A#1#2#3\n", and an existing file is overwritten.
            Files.write(file.toPath(), String.join("\n", lines).concat("\n").getBytes("UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    /** The manual position, as GpsSettingDialog's OK leaves it: UserSetGPS on, the typed position, a peak reload flagged. */
    public static void manual(MainActivity a, double lat, double lon, double alt) {
        GlobalVariable g = (GlobalVariable) a.getApplicationContext();
        g.userSetGps = true;
        g.userLatitude = lat;
        g.userLongitude = lon;
        g.userAltitude = alt;
        a.surfaceView.peakData.settingsFileUpdated = true;
    }

    /** Four GPS fixes (time before the expiry limit) through LocationManager: three close ones warm LocationReceiver up, the fourth becomes the position. */
    public static void fixes(double lat, double lon, double alt) {
        LocationManager manager = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < 4; i++) {
            // The shadow clock moves before each fix and the elapsed-realtime stamp is read after
            // the move, so the four fixes lie 10 s apart on that clock.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
            Location l = new Location(LocationManager.GPS_PROVIDER);
            // Latitude grows by 1e-6 degree (about 0.11 m) per fix, so from LAT the fourth fix
            // sits at 46.500003, within about 0.33 m of the first.
            l.setLatitude(lat + i * 1e-6);
            l.setLongitude(lon);
            l.setAltitude(alt);
            l.setAccuracy(5);
            l.setTime(1700000000000L + i * 10000L);
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(l);
            // Runs what the simulated fix queued on the main looper before the next fix is built,
            // so the fixes are handled one at a time, in order.
            ShadowLooper.idleMainLooper();
        }
    }

    /** Holds the device level, its camera facing this azimuth, as the sensors leave surfaceView.sensorAngles (magnetic declination aside). */
    public static void face(MainActivity a, float azimuth) {
        // Only the first angle follows the azimuth: face(a, 0) gives {-90, 0, 270} and face(a, 90)
        // gives {0, 0, 270}.
        a.surfaceView.sensorAngles = new float[] {azimuth - 90, 0, 270};
    }

    /** Draws one frame (drawFrame, 1280 x 720) and returns the texts drawn, each with its paint's colour. */
    public static Frame draw(MainActivity a) {
        Frame frame = new Frame();
        a.surfaceView.drawFrame(frame);
        return frame;
    }

    /** A canvas that records drawText calls. */
    public static final class Frame extends Canvas {
        public final List<String> texts = new ArrayList<>();
        public final List<Integer> colors = new ArrayList<>();

        Frame() {
            super(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            colors.add(paint.getColor());
            super.drawText(text, x, y, paint);
        }

        /** The colour of the first text equal to this one, or null when it was not drawn. */
        public Integer color(String text) {
            // indexOf matches with equals and stops at the first hit, so a text drawn twice
            // reports the colour of its first drawing.
            int i = texts.indexOf(text);
            return i < 0 ? null : colors.get(i);
        }
    }
}
