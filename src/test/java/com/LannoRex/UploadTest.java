/*
 * Checks, through Robolectric, that the angle-correction and visible-angle dialogs upload their
 * values to a local StubServer, which the app is pointed at through the lannorex.server system
 * property. The test fills rows 9 and 10 of the settings list and waits up to about 10 s for two
 * uploads. It then compares each full request path, device fields included, with one built here.
 * The finally block clears the property, stops the server and tears down the activity whatever the
 * outcome.
 */
package com.LannoRex;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.Build;
import android.widget.CheckBox;
import java.net.URLEncoder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubserver.StubServer;

/** The sensor angle correction and the camera visible angle, sent with the device fields. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void bothAnglesArriveAtTheServer() throws Exception {
        StubServer server = StubServer.start(folder.getRoot());
        System.setProperty("lannorex.server", server.baseUrl);
        ActivityController<MainActivity> c = SettingsTest.start();
        MainActivity a = c.get();
        try {
            // An unticked box sends nothing.
            Dialog d = SettingsTest.row(a, 10);
            ((CheckBox) d.findViewById(R.id.Dlg_UploadVisibleAngle_CheckBox)).setChecked(false);
            // The exact count of 2 asserted below is what shows this OK sent nothing.
            SettingsTest.ok(d);
            d = SettingsTest.row(a, 9);
            ((CheckBox) d.findViewById(R.id.Dlg_UploadAngleCorrection_CheckBox)).setChecked(true);
            SettingsTest.type(d, R.id.Dlg_AngleOffset_Azimuth_EditText, "12.5");
            // The typed "-3" and "4" are expected back as -3.0 and 4.0, so the values are parsed
            // as numbers before they are sent.
            SettingsTest.type(d, R.id.Dlg_AngleOffset_Pitch_EditText, "-3");
            SettingsTest.type(d, R.id.Dlg_AngleOffset_OffsetAngle_EditText, "4");
            SettingsTest.ok(d);
            d = SettingsTest.row(a, 10);
            ((CheckBox) d.findViewById(R.id.Dlg_UploadVisibleAngle_CheckBox)).setChecked(true);
            SettingsTest.type(d, R.id.Dlg_VisibleAngle_Horizontal_EditText, "62");
            SettingsTest.type(d, R.id.Dlg_VisibleAngle_Vertical_EditText, "48");
            SettingsTest.ok(d);
            // OK does not wait for the upload, so the test polls every 100 ms, at most 100 times,
            // and stops early once two have arrived.
            for (int i = 0; i < 100 && server.uploads.size() < 2; i++) {
                Thread.sleep(100);
            }
            // Each Build value is form-encoded, so a space in a model name appears as + in the
            // expected path.
            String device = "ID=" + URLEncoder.encode(Build.ID, "UTF-8") + "&DM=" + URLEncoder.encode(Build.MODEL, "UTF-8")
                    + "&DS=" + URLEncoder.encode(Build.SERIAL, "UTF-8") + "&DB=" + URLEncoder.encode(Build.BRAND, "UTF-8")
                    + "&DF=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8");
            assertEquals(2, server.uploads.size());
            assertTrue(server.uploads.contains("/android/AngleCorrection.php?" + device + "&Azimuth=12.5&Pitch=-3.0&OffsetAngle=4.0"));
            assertTrue(server.uploads.contains("/android/VisibleAngle.php?" + device + "&AngleH=62.0&AngleV=48.0"));
        } finally {
            System.clearProperty("lannorex.server");
            server.stop();
            c.pause().stop().destroy();
        }
    }
}
