/*
 * Checks how PefLoader loads the Peakeye .pef file for the position's cell, driven one frame at a
 * time through drawFrame. start() seeds the trial counter and launches with the intro skipped. It
 * cancels both timers, so network checks run only when a test calls NetworkCheckTask itself. It
 * also writes the tile and peaks, fixes the position and facing, and marks sensor data as present
 * so frames draw. shapes() counts rectangles drawn with the surface view's peakPaint. reload()
 * marks the settings as updated and draws three frames, because the loader resets on one frame and
 * picks the file on a later one. end() clears the server property, stops the stub server and
 * destroys the activity, each only if it is set.
 */
package com.LannoRex;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import app.settings.PefLoader;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import stubserver.StubServer;

/** The Peakeye mountain shapes (.pef) of the position's cell, fetched from the server and drawn. */
@RunWith(RobolectricTestRunner.class)
public class PeakeyeTest {
    // 11 m north of the observer (on the summit: within 30 m).
    static final String SUMMIT = "Summit#" + (Terrain.LAT + 0.0001) + "#" + Terrain.LON + "#1000";
    ActivityController<MainActivity> controller;
    StubServer server;

    /** A .pef as drawFrame reads it: 1 degree cells, a band from pitch 1 down to 0, every pixel of type 1 (near). */
    static byte[] pef() {
        // A 24-byte header followed by 180 pixel bytes, in little-endian order.
        ByteBuffer b = ByteBuffer.allocate(24 + 2 * 90).order(ByteOrder.LITTLE_ENDIAN);
        // The only header byte set before offset 16 is the one at offset 10; the two floats then
        // start at 16.
        b.put(10, (byte) 1).position(16);
        b.putFloat(1f).putFloat(0f);
        while (b.hasRemaining()) b.put((byte) 0x55);
        return b.array();
    }

    /** drawFrame onto a canvas that counts the cells drawn in the near-shape paint. */
    static int shapes(MainActivity a) {
        final Paint near = a.surfaceView.peakPaint;
        final int[] count = {0};
        a.surfaceView.drawFrame(new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float l, float t, float r, float b, Paint paint) {
                // Matched by identity, so only the surface view's own peakPaint counts.
                if (paint == near) count[0]++;
            }
        });
        return count[0];
    }

    /** A peak reload with these peaks; the shapes of the frame after drawFrame has seen the reset and then the file picked. */
    static int reload(MainActivity a, String... peaks) {
        Terrain.peaks(peaks);
        // Marking the settings as updated makes the next frame reset the loader and look at the
        // peaks again.
        a.surfaceView.peakData.settingsFileUpdated = true;
        shapes(a);
        shapes(a);
        return shapes(a);
    }

    /**
     * peakeyeCount seeds Trial_PeakeyeCount, the number of loads already made under the trial.
     */
    MainActivity start(int peakeyeCount, String... peaks) {
        Host.app().getSharedPreferences("UserDefault", 0).edit().putBoolean("IntroFlag", true)
                .putInt("Trial_PeakeyeCount", peakeyeCount).commit();
        controller = Host.start(true);
        MainActivity a = controller.get();
        a.countdownTimer.cancel(); // their tasks are run by hand below
        a.networkTimer.cancel();
        Terrain.tile(a.globalVariable.storagePath);
        Terrain.peaks(peaks);
        Terrain.manual(a, Terrain.LAT, Terrain.LON, Terrain.GROUND);
        Terrain.face(a, 0);
        // Set by hand, so drawFrame draws without any sensor events.
        a.surfaceView.hasSensorData = true;
        return a;
    }

    @After
    public void end() {
        // Cleared so that later tests do not reach this stub server.
        System.clearProperty("lannorex.server");
        if (server != null) server.stop();
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void missingPefIsDownloadedOnceServerAnswersThenDrawn() throws Exception {
        File folder = Files.createTempDirectory("server").toFile();
        server = StubServer.start(folder);
        // The app builds its download URL from this property, pointing it at the stub server.
        System.setProperty("lannorex.server", server.baseUrl);
        MainActivity a = start(0, SUMMIT);
        PefLoader pef = a.surfaceView.peakData.pefLoader;

        // The first frame draws no shapes.
        assertEquals(0, shapes(a));
        assertEquals(0, pef.state); // one frame sees the reset
        shapes(a);
        assertEquals(13, pef.state);
        // The cell name comes from the position: n46e007.
        assertTrue(pef.url.endsWith("/Peakeye/n46e007.pef"));
        assertNotEquals(-1, a.surfaceView.peakData.nearestPeak);

        // The server lacks the file (404): nothing is fetched.
        a.new NetworkCheckTask().run();
        ShadowLooper.idleMainLooper();
        assertEquals(13, pef.state);
        assertFalse(new File(pef.pefPath).exists());

        new File(folder, "Peakeye").mkdirs();
        Files.write(new File(folder, "Peakeye/n46e007.pef").toPath(), pef());
        a.new NetworkCheckTask().run();
        // Polls up to 500 × 10 ms, five seconds, for the download to finish, idling the looper
        // each time so posted results run.
        for (int i = 0; i < 500 && pef.state != 1; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, pef.state);
        assertArrayEquals(pef(), Files.readAllBytes(new File(pef.pefPath).toPath()));

        // 60 degrees of 1-degree cells on each of the two rows.
        assertTrue(shapes(a) >= 120);
        assertEquals(3, pef.state);
        assertEquals(2, pef.rowCount);
        assertEquals(1, a.globalVariable.successCount);
    }

    /** Trial rule: ten loads anywhere, then only on a summit (within 30 m of a peak); the count is kept in Trial_PeakeyeCount. */
    @Test
    public void afterTenLoadsOnlyOnASummit() throws Exception {
        // Count 9, so the load below is the tenth and still allowed anywhere.
        MainActivity a = start(9, Terrain.PEAKS);
        PefLoader pef = a.surfaceView.peakData.pefLoader;
        // The file is put straight into local storage, so no server is needed.
        File file = new File(a.globalVariable.storagePath + "/Lannorex/.Peakeye/n46e007.pef");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), pef());

        shapes(a);
        shapes(a);
        assertEquals(1, pef.state);
        assertTrue(shapes(a) > 0);
        assertEquals(10, a.globalVariable.successCount);

        // The eleventh load is made on the summit, so it is allowed.
        assertTrue(reload(a, SUMMIT) > 0);
        assertEquals(11, a.globalVariable.successCount);

        // Away from the summit the load is refused: no pixel data are kept, and the stored trial
        // count stays at 11.
        assertEquals(0, reload(a, Terrain.PEAKS));
        assertEquals(1, pef.state);
        assertNull(pef.pixelData);
        assertEquals(11, Host.app().getSharedPreferences("UserDefault", 0).getInt("Trial_PeakeyeCount", 0));

        // Back on the summit, the next reload loads the shapes again.
        assertTrue(reload(a, SUMMIT) > 0);
        assertEquals(12, a.globalVariable.successCount);
    }
}
