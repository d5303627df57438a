/*
 * Starts a StubServer over a temporary folder, points the app at it through the lannorex.server
 * system property, and checks that GlobalVariable.serverUrl sends the app's own URLs there. The
 * checks cover the tile folder listing, a tile's bytes, a 404 for a missing tile, and an upload
 * request that the server records by path and query. The property is cleared and the server
 * stopped in finally, after which serverUrl must return its input unchanged.
 */
package com.LannoRex;

import static org.junit.Assert.*;

import app.settings.AngleUploadHost;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Test;
import stubserver.StubServer;

/** The stand-in server, reached only through the app's own URL setting. */
public class ServerTest {
    private static HttpURLConnection open(String appUrl) throws Exception {
        // openConnection does not connect; the request goes out when the response code or stream
        // is first read.
        return (HttpURLConnection) new URL(GlobalVariable.serverUrl(appUrl)).openConnection();
    }

    private static byte[] read(String appUrl) throws Exception {
        HttpURLConnection connection = open(appUrl);
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void servesFolderAndRecordsUploads() throws Exception {
        File folder = Files.createTempDirectory("server").toFile();
        new File(folder, "Geo300").mkdirs();
        byte[] tile = {1, 2, 3, 4, 5};
        Files.write(new File(folder, "Geo300/n46e007.geo").toPath(), tile);
        StubServer server = StubServer.start(folder);
        System.setProperty("lannorex.server", server.baseUrl);
        try {
            // The folder URL returns the file names of Geo300, one per line.
            assertEquals("n46e007.geo\n", new String(read(AngleUploadHost.GEO_URL), "UTF-8"));
            assertArrayEquals(tile, read(AngleUploadHost.GEO_URL + "n46e007.geo"));
            assertEquals(404, open(AngleUploadHost.GEO_URL + "n47e007.geo").getResponseCode());
            // The upload host differs from the tile host, yet serverUrl must send it to the same
            // server.
            String upload = "https://upload.example/android/AngleCorrection.php?ID=A1&DM=Pixel+7";
            assertEquals(200, open(upload).getResponseCode());
            assertEquals("[/android/AngleCorrection.php?ID=A1&DM=Pixel+7]", server.uploads.toString());
        } finally {
            System.clearProperty("lannorex.server");
            server.stop();
        }
        assertEquals(AngleUploadHost.GEO_URL, GlobalVariable.serverUrl(AngleUploadHost.GEO_URL));
    }
}
