/*
 * Finds the mountain-shape file of the observer's one-degree cell, fetches it when it is absent,
 * and holds what SurfaceView1.drawFrame reads from it. checkload() picks the file from the
 * position and moves state forward. DownloadTask writes the file and sets state 1. drawFrame then
 * fills the pixel rows and correction grids kept here, using byteSwap() to turn the file's
 * little-endian ints into the order DataInputStream yields.
 */
package app.settings;

import android.content.Context;
import android.os.AsyncTask;

import com.LannoRex.GlobalVariable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The Peakeye mountain shapes of the position's cell: a .pef file under
 * <storagePath>/Lannorex/.Peakeye/, named like the Geo300 tile of the cell (n46e007.pef).
 * state runs 0 (reset by each peak reload) -> 1 (file present) or 13 (missing, url set; once the
 * server answers, NetworkCheckTask runs DownloadTask, which sets 1) -> 2 (SurfaceView1.drawFrame
 * reading it) -> 3 (read: pixelData and the correction grids below are filled).
 */
public final class PefLoader {
    public GlobalVariable globals;
    public int state = 0;
    public String url;
    public String pefPath;
    // the loadedPeaks entry the observer stands on (within 30 m), -1 for none; set by PeakVisibility
    public int nearbyPeakIndex = -1;
    /**
     * Toggled by checkload, so that every other call is skipped while state is 0.
     */
    public boolean resetSeen = false;

    // Filled by SurfaceView1.drawFrame from the file: cells per degree, the band's upper and lower
    // pitch, and rows of 2-bit pixel types (four per byte) from 0° azimuth round.
    public int cellsPerDegree;
    public float topPitch;
    public float bottomPitch;
    public int rowCount;
    public int columnCount;
    public byte[][] pixelData;

    // The lens correction grid SurfaceView1.drawFrame builds: pitch gridTopPitch down to gridBottomPitch,
    // azimuth offset gridMaxAzimuth down, gridCellsPerDegree cells per degree.
    public float gridTopPitch;
    public float gridMaxAzimuth;
    public float gridBottomPitch;
    public int gridCellsPerDegree;
    public float[][] azimuthCorrection;
    public float[][] pitchCorrection;

    public PefLoader(Context context) {
        // The application object must be a GlobalVariable, or this cast throws ClassCastException.
        this.globals = (GlobalVariable) context.getApplicationContext();
    }

    /**
     * The .pef stores its floats little-endian; DataInputStream reads big-endian.
     */
    public static int byteSwap(int value) {
        // Example: the float 1.0 stored as bytes 00 00 80 3F reads big-endian as 0x0000803F.
        // Reversed it is 0x3F800000, which Float.intBitsToFloat turns back into 1.0.
        return Integer.reverseBytes(value);
    }

    /**
     * Once after each reload (state 0), on its second call, picks the file of the position's cell.
     * alt is not needed to pick it.
     */
    public final void checkload(double lon, double lat, double alt) {
        // Once a file has been chosen, this returns at once until state is set back to 0.
        if (state != 0) {
            return;
        }
        // The first call after a reset leaves state 0 for one frame, so that drawFrame sees it
        // change to 1 (or 13) on the next and loads again.
        resetSeen = !resetSeen;
        if (resetSeen) {
            return;
        }
        // floor rather than a cast, so negative coordinates fall into the cell to the south-west:
        // lon -0.4 gives -1, where (int) would give 0.
        String name = PeakVisibility.tileFileName((int) Math.floor(lon), (int) Math.floor(lat)) + ".pef";
        pefPath = globals.storagePath + "/Lannorex/.Peakeye/" + name;
        // An existing file with this name is used as it is.
        if (new File(pefPath).exists()) {
            state = 1;
        } else {
            // NetworkCheckTask opens url as it stands, so it is set already pointed at the server.
            url = GlobalVariable.serverUrl("https://peakeye.example/Peakeye/" + name);
            state = 13;
        }
    }

    /**
     * Fetches the given url into pefPath and sets state 1; on failure the partial file is removed
     * and state stays 13, so the next network check tries again.
     */
    public final class DownloadTask extends AsyncTask<String, Void, Void> {
        @Override
        protected final Void doInBackground(String... urls) {
            File file = new File(pefPath);
            try {
                // The folder may not exist yet, and FileOutputStream would fail without it.
                file.getParentFile().mkdirs();
                // Only urls[0] is fetched.
                HttpURLConnection connection = (HttpURLConnection) new URL(GlobalVariable.serverUrl(urls[0])).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // An error status makes getInputStream throw IOException, so no file is kept for
                // it.
                InputStream in = new BufferedInputStream(connection.getInputStream());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the body. The copy goes straight into pefPath
                // under its final name.
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                out.close();
                in.close();
                connection.disconnect();
                // Set only after the whole body is written and both streams are closed.
                state = 1;
            } catch (IOException e) {
                // The partial file is deleted so that a later checkload, which only tests whether
                // the file exists, does not take it for a complete one.
                file.delete();
            }
            return null;
        }
    }
}
