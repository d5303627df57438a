/*
 * Opens the settings rows of a running MainActivity through the overlay's settings button. It
 * checks that each row's dialog shows what SharedPreferences holds, refuses bad input with an
 * error on the field, and on OK writes to both GlobalVariable and the preferences. row is the
 * entry point: it opens the list only when it is closed, clicks a row by position, and returns the
 * newest dialog. Several tests clear peakData.settingsFileUpdated before OK to see whether a
 * change asks for a peak reload. Preferences committed before start are what the opened rows show.
 */
package com.LannoRex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/** The settings dialog of 17 rows, from the settings button of the running app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    static SharedPreferences prefs() {
        // The same preference file the app uses, so values put here are the ones its dialogs read.
        return Host.app().getSharedPreferences("UserDefault", 0);
    }

    static ActivityController<MainActivity> start() {
        prefs().edit().putBoolean("IntroFlag", true).commit();
        return Host.start(true);
    }

    /** Taps the settings button when the list is closed, then the row; returns the dialog it shows. */
    static Dialog row(MainActivity a, int row) {
        // Rows opened one after another reuse the open list instead of clicking the settings
        // button again.
        if (!a.settingsDialog.isShowing()) {
            for (int i = 0; i < a.cameraLayout.getChildCount(); i++) {
                View v = a.cameraLayout.getChildAt(i);
                if (v instanceof ImageButton && shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId() == R.mipmap.setting) {
                    v.performClick();
                }
            }
        }
        // The row's position serves as both position and id, with no item view.
        a.settingsActivity.listView.performItemClick(null, row, row);
        // Lets the row's dialog be shown before getLatestDialog picks it up.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    static void ok(Dialog d) {
        d.findViewById(R.id.Dlg_ButtonOK).performClick();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static boolean on(Dialog d, int id) {
        return ((CompoundButton) d.findViewById(id)).isChecked();
    }

    static void type(Dialog d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
    }

    static String error(Dialog d, int id) {
        CharSequence e = ((EditText) d.findViewById(id)).getError();
        // Gives null when no error is set, so a test can tell an accepted field from a refused
        // one.
        return e == null ? null : e.toString();
    }

    @Test
    @Config(qualifiers = "land") // the manifest's orientation, wide enough for the stored text size
    public void eachRowOpensWithTheStoredValues() throws Exception {
        // Each key is the one its row reads. The latitude is stored as double bits, like the
        // manual-position dialog writes it.
        prefs().edit().putBoolean("UserSetGPS", true).putLong("LastLatitude2", Double.doubleToLongBits(46.5))
                .putFloat("Distance_Min", 5f).putFloat("Distance_Max", 80f).putInt("ImportAmount", 2000).putInt("DisplayAmount", 40)
                .putInt("PointPriority_int", 2).putBoolean("LevelType12_bool", false).putInt("MapDisplayAmount_int", 120)
                .putInt("GMapType_int", 2).putInt("Text_Size_Peak", 5).putBoolean("CP_Grid_CheckBox", false)
                .putFloat("AngleOffset_Azimuth", 12.5f).putInt("SensorSensitivity", 7).putFloat("VisibleAngle_Horizontal", 55f)
                .putInt("Unit_Format_Spinner1", 1).putInt("GPS_Format_Spinner1", 2)
                .putBoolean("GPS_LastKnown_CheckBox", true).putInt("ElevationBase_Spinner1", 1).putBoolean("GPS_UseGeoid_Set", true)
                .putBoolean("GPS_UseGeoid_CheckBox", false).putInt("UserLanguage", 3).putBoolean("DebugMode_Level_bool", true).commit();
        // The server serves the empty temporary folder, so row 8's tile list cannot be fetched and
        // the list error is shown.
        StubServer server = StubServer.start(folder.getRoot());
        System.setProperty("lannorex.server", server.baseUrl);
        ActivityController<MainActivity> c = start();
        MainActivity a = c.get();
        try {
            // The list adapter must hold 17 rows.
            assertEquals(17, a.settingsActivity.listView.getAdapter().getCount());
            Dialog d = row(a, 0);
            assertTrue(a.settingsDialog.isShowing());
            assertTrue(on(d, R.id.Dlg_UserSetGPS_CheckBox1));
            assertEquals("46.5", text(d, R.id.Dlg_Latitude_EditText));
            assertEquals("5.0", text(row(a, 1), R.id.Dlg_Distance_Min_EditText));
            // Row 1 has a single dialog holding both the minimum and the maximum, so the maximum
            // is read from that same dialog.
            assertEquals("80.0", text(ShadowDialog.getLatestDialog(), R.id.Dlg_Distance_Max_EditText));
            assertEquals("2000", text(row(a, 2), R.id.Dlg_ImportAmount_EditText));
            assertEquals(2, ((Spinner) row(a, 3).findViewById(R.id.Dlg_PointPriority_Spinner)).getSelectedItemPosition());
            d = row(a, 4);
            assertFalse(on(d, R.id.Dlg_LevelType12_CheckBox));
            // No value is stored for type 11, so its box is ticked by default.
            assertTrue(on(d, R.id.Dlg_LevelType11_CheckBox));
            d = row(a, 5);
            assertEquals("120", text(d, R.id.Dlg_DisplayAmount_EditText));
            assertEquals(2, ((Spinner) d.findViewById(R.id.Dlg_GMapType_Spinner)).getSelectedItemPosition());
            assertEquals(5, ((Spinner) row(a, 6).findViewById(R.id.Dlg_Text_Size_Peak_Spinner)).getSelectedItemPosition());
            assertFalse(on(row(a, 7), R.id.Dlg_CP_Grid_CheckBox));
            row(a, 8);
            // Row 8 answers with an alert dialog rather than a row dialog.
            assertEquals(a.getString(R.string.GeoData_List_Error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            d = row(a, 9);
            assertEquals("12.5", text(d, R.id.Dlg_AngleOffset_Azimuth_EditText));
            assertEquals(7, ((Spinner) d.findViewById(R.id.Dlg_SensorSensitivity_Spinner)).getSelectedItemPosition());
            assertEquals("55.0", text(row(a, 10), R.id.Dlg_VisibleAngle_Horizontal_EditText));
            // Stored unit format 1 selects the imperial button.
            assertTrue(on(row(a, 11), R.id.Dlg_UnitFormat_Imperial_RadioButton));
            d = row(a, 12);
            assertTrue(on(d, R.id.Dlg_GPSFormat_DegreeMinuteSecond_RadioButton));
            assertTrue(on(d, R.id.Dlg_GPSPriority_Alternate_RadioButton));
            assertTrue(on(d, R.id.Dlg_GPSLastKnown_CheckBox));
            d = row(a, 13);
            // Stored elevation base 1 selects the WGS button.
            assertTrue(on(d, R.id.ElevationBase_WGS_RadioButton));
            assertFalse(on(d, R.id.Dlg_UseGeoid_CheckBox));
            assertEquals(3, ((Spinner) row(a, 14).findViewById(R.id.Dlg_UserLocale_Spinner1)).getSelectedItemPosition());
            assertTrue(on(row(a, 16), R.id.Dlg_DebugMode_Level_CheckBox));
            // The settings list stays open after every row has been opened and checked.
            assertTrue(a.settingsDialog.isShowing());
        } finally {
            System.clearProperty("lannorex.server");
            server.stop();
            c.pause().stop().destroy();
        }
    }

    @Test
    public void refusesBadEntriesAndStoresGoodOnes() {
        ActivityController<MainActivity> c = start();
        MainActivity a = c.get();
        GlobalVariable g = (GlobalVariable) Host.app();
        Dialog d = row(a, 1);
        type(d, R.id.Dlg_Distance_Min_EditText, "500");
        ok(d);
        // A refused minimum leaves the dialog open with the error on its field.
        assertEquals(a.getString(R.string.Setting_DistanceRange_MinError), error(d, R.id.Dlg_Distance_Min_EditText));
        // A minimum above the maximum is stored swapped: 300 and 100 become distanceMin 100 and
        // Distance_Max 300.
        type(d, R.id.Dlg_Distance_Min_EditText, "300");
        type(d, R.id.Dlg_Distance_Max_EditText, "100");
        // Cleared first, so only the coming OK can raise it.
        a.surfaceView.peakData.settingsFileUpdated = false;
        ok(d);
        assertFalse(d.isShowing());
        assertEquals(100f, g.distanceMin, 0f);
        assertEquals(300f, prefs().getFloat("Distance_Max", 0f), 0f);
        assertTrue(a.surfaceView.peakData.settingsFileUpdated);

        // A refused display amount keeps the import amount; the later OK still flags its reload.
        d = row(a, 2);
        type(d, R.id.Dlg_ImportAmount_EditText, "2000");
        type(d, R.id.Dlg_DisplayAmount_EditText, "5");
        ok(d);
        assertEquals(a.getString(R.string.Setting_PeakAmount_DisplayAmount_MinError), error(d, R.id.Dlg_DisplayAmount_EditText));
        // Nothing is applied from a refused dialog: the import amount keeps its starting 5000, not
        // the typed 2000.
        assertEquals(5000, g.importAmount);
        type(d, R.id.Dlg_DisplayAmount_EditText, "40");
        a.surfaceView.peakData.settingsFileUpdated = false;
        ok(d);
        assertEquals(2000, prefs().getInt("ImportAmount", 0));
        assertEquals(40, g.displayAmount);
        assertTrue(a.surfaceView.peakData.settingsFileUpdated);
        // Changing only the display amount must not ask for a peak reload.
        d = row(a, 2);
        type(d, R.id.Dlg_DisplayAmount_EditText, "50");
        a.surfaceView.peakData.settingsFileUpdated = false;
        ok(d);
        assertEquals(50, prefs().getInt("DisplayAmount", 0));
        assertFalse(a.surfaceView.peakData.settingsFileUpdated);

        d = row(a, 9);
        // 360 is refused, so the accepted azimuth range stops short of 360.
        type(d, R.id.Dlg_AngleOffset_Azimuth_EditText, "360");
        ok(d);
        assertEquals(a.getString(R.string.ErrorMsg_OutOfRange), error(d, R.id.Dlg_AngleOffset_Azimuth_EditText));
        ((CheckBox) d.findViewById(R.id.Dlg_UploadAngleCorrection_CheckBox)).setChecked(false);
        type(d, R.id.Dlg_AngleOffset_Azimuth_EditText, "12.5");
        type(d, R.id.Dlg_AngleOffset_Pitch_EditText, "-3");
        ok(d);
        // A negative pitch is accepted as typed.
        assertEquals(-3f, g.pitchOffset, 0f);
        assertEquals(12.5f, prefs().getFloat("AngleOffset_Azimuth", 0f), 0f);

        d = row(a, 10);
        type(d, R.id.Dlg_VisibleAngle_Vertical_EditText, "x");
        ok(d);
        assertEquals(a.getString(R.string.ErrorMsg_NonFloat), error(d, R.id.Dlg_VisibleAngle_Vertical_EditText));
        ((CheckBox) d.findViewById(R.id.Dlg_UploadVisibleAngle_CheckBox)).setChecked(false);
        type(d, R.id.Dlg_VisibleAngle_Horizontal_EditText, "62");
        type(d, R.id.Dlg_VisibleAngle_Vertical_EditText, "48");
        ok(d);
        assertEquals(48f, g.verticalAngle, 0f);
        assertEquals(62f, prefs().getFloat("VisibleAngle_Horizontal", 0f), 0f);

        d = row(a, 5);
        // Row 5 uses the same field id as row 2 but checks against its own maximum: 301 is refused
        // and 50 is stored as the map amount.
        type(d, R.id.Dlg_DisplayAmount_EditText, "301");
        ok(d);
        assertEquals(a.getString(R.string.Setting_Map_DisplayAmount_MaxError), error(d, R.id.Dlg_DisplayAmount_EditText));
        type(d, R.id.Dlg_DisplayAmount_EditText, "50");
        ok(d);
        assertEquals(50, g.mapDisplayAmount);
        assertEquals(50, prefs().getInt("MapDisplayAmount_int", 0));

        d = row(a, 0);
        // A fresh start has manual mode off, so one click ticks the box.
        d.findViewById(R.id.Dlg_UserSetGPS_CheckBox1).performClick();
        type(d, R.id.Dlg_Latitude_EditText, "95");
        type(d, R.id.Dlg_Longitude_EditText, "7.9");
        type(d, R.id.Dlg_Altitude_EditText, "2000");
        ok(d);
        assertEquals(a.getString(R.string.Setting_UserSetGPS_Error_Latitude), error(d, R.id.Dlg_Latitude_EditText));
        type(d, R.id.Dlg_Latitude_EditText, "46.5");
        a.surfaceView.peakData.settingsFileUpdated = false;
        ok(d);
        assertFalse(d.isShowing());
        // The fixed latitude and the earlier longitude are both applied together on the accepted
        // OK.
        assertTrue(g.userSetGps);
        assertEquals(7.9, g.userLongitude, 0);
        assertEquals(46.5, Double.longBitsToDouble(prefs().getLong("LastLatitude2", 0)), 0);
        // A new manual position also asks for a peak reload.
        assertTrue(a.surfaceView.peakData.settingsFileUpdated);
        c.pause().stop().destroy();
    }

    @Test
    public void newDialogsStoreWhatLoadSettingsReads() {
        ActivityController<MainActivity> c = start();
        MainActivity a = c.get();
        GlobalVariable g = (GlobalVariable) Host.app();
        Dialog d = row(a, 4);
        ((CheckBox) d.findViewById(R.id.Dlg_LevelType30_CheckBox)).setChecked(false);
        a.surfaceView.peakData.settingsFileUpdated = false;
        ok(d);
        assertTrue(a.surfaceView.peakData.settingsFileUpdated);
        d = row(a, 11);
        d.findViewById(R.id.Dlg_UnitFormat_Imperial_RadioButton).performClick();
        ok(d);
        d = row(a, 12);
        d.findViewById(R.id.Dlg_GPSFormat_DegreeMinute_RadioButton).performClick();
        d.findViewById(R.id.Dlg_GPSPriority_Default_RadioButton).performClick();
        ((CheckBox) d.findViewById(R.id.Dlg_GPSDetect_CheckBox)).setChecked(false);
        ((CheckBox) d.findViewById(R.id.Dlg_GPSLastKnown_CheckBox)).setChecked(true);
        ok(d);
        assertFalse(g.levelType30);
        assertEquals(1, g.unitFormat);
        assertEquals(0, g.locationPriority);

        // The globals are set to other values so that loadSettings can only bring the dialog
        // values back by reading them from the preferences.
        g.levelType30 = true;
        g.unitFormat = 0;
        g.gpsFormat = 0;
        g.gpsDetect = true;
        g.useLastKnownLocation = false;
        a.loadSettings();
        assertFalse(g.levelType30);
        // levelType50 was never touched and keeps its default.
        assertTrue(g.levelType50);
        assertEquals(1, g.unitFormat);
        // The degree-minute button is stored as gps format 1.
        assertEquals(1, g.gpsFormat);
        assertEquals(0, g.locationPriority);
        assertFalse(g.gpsDetect);
        assertTrue(g.useLastKnownLocation);

        // Closing the settings after the provider changed tells the user to restart.
        g.locationPriority = 1;
        d = row(a, 12);
        d.findViewById(R.id.Dlg_GPSPriority_Default_RadioButton).performClick();
        ok(d);
        a.settingsActivity.closeButton.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(a.settingsDialog.isShowing());
        // The restart toast appears only after the close button, not on the row's OK.
        assertEquals(a.getString(R.string.Setting_UserLocale_RestartApp), ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();
    }

    @Test
    public void languageRowRecreatesTheActivity() {
        ActivityController<MainActivity> c = start();
        MainActivity a = c.get();
        Dialog d = row(a, 14);
        ((Spinner) d.findViewById(R.id.Dlg_UserLocale_Spinner1)).setSelection(5);
        ok(d);
        a.settingsActivity.closeButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(5, prefs().getInt("UserLanguage", 0));
        // Closing the list recreates the activity, so the controller now holds a new instance.
        assertNotSame(a, c.get());
        assertEquals("[fr]", ((GlobalVariable) Host.app()).languageTags);
        c.pause().stop().destroy();
    }
}
