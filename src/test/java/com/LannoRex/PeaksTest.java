/*
 * Runs MainActivity under Robolectric against the tile that Terrain writes and checks which peaks
 * the PeakVisibility instance lists, in what order, and with what labels, and how the
 * manual-position dialog feeds the view. start writes the tile into the app's storage and calls
 * Terrain.face before each test. Each test then sets a position with Terrain.fixes or
 * Terrain.manual and renders frames with Terrain.draw. The helpers read p's listedPeaks and
 * loadedPeaks directly, so they show the state the last frame or reload left. Settings change on
 * the shared GlobalVariable between frames, and p.settingsFileUpdated is raised where a user-file
 * change must reach the next frame.
 */
package com.LannoRex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.settings.PeakVisibility;

/** The peaks (with the geoid) and the manual position, on Terrain's tile and peaks. */
@RunWith(RobolectricTestRunner.class)
public class PeaksTest {
    ActivityController<MainActivity> c;
    MainActivity a;
    GlobalVariable g;
    PeakVisibility p;

    @Before
    public void start() {
        // Committed before the activity is started, so the flag is already stored when start-up
        // reads it; the other test classes do the same before every start.
        Host.app().getSharedPreferences("UserDefault", 0).edit().putBoolean("IntroFlag", true).commit();
        c = Host.start(true);
        a = c.get();
        g = (GlobalVariable) Host.app();
        // The same PeakVisibility object serves the whole test, so every helper reads whatever the
        // latest frame or reload left in it.
        p = a.surfaceView.peakData;
        // The tile must exist under storagePath before any frame is drawn, because every test
        // draws against it.
        Terrain.write(g.storagePath);
        Terrain.face(a, 0);
    }

    @After
    public void stop() {
        // Drives the lifecycle down in order so that the next test's start builds a fresh
        // activity.
        c.pause().stop().destroy();
    }

    /** Titles of the peaks on screen, in list order (listedPeaks[0..listedCount)). */
    List<String> items() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < p.listedCount; i++) {
            // listedPeaks holds indexes into loadedPeaks rather than peaks, so the title is looked
            // up through peakIndex; with listedCount 0 the list is empty.
            titles.add(p.loadedPeaks[p.listedPeaks[i].peakIndex].title);
        }
        return titles;
    }

    List<String> onScreen() {
        // A sorted copy lets set-like checks ignore list order; the ordering tests use items
        // instead.
        List<String> titles = items();
        Collections.sort(titles);
        return titles;
    }

    /** Reloads the peaks from these (decrypted) tile lines and the user file, as refreshVisibility does once the tile is read. */
    void tileLines(String... lines) {
        // Each tile line is tab-separated: type code, title, latitude, longitude and elevation.
        // With no lines only the user-file peaks take part, as the distance test relies on.
        p.geoText = String.join("\n", lines);
        p.loadPeaks(Terrain.LON, Terrain.LAT, g.userAltitude);
        // disPrio runs right after loadPeaks with the same position and altitude; the list itself
        // only appears after the next Terrain.draw.
        p.disPrio(Terrain.LON, Terrain.LAT, g.userAltitude);
    }

    @Test
    public void fixesShowVisiblePeaksAndNearestPanelInBothUnits() {
        // GPS altitude 900 m lies below the tile's 1000 m ground, so the eye stands on the ground.
        Terrain.fixes(Terrain.LAT, Terrain.LON, 900);
        // Two frames are drawn before the frame whose texts are checked, as
        // typedElevationIsTheEyeHeightAfterGpsFixesToo also does.
        Terrain.draw(a);
        Terrain.draw(a);
        Terrain.Frame f = Terrain.draw(a);
        assertEquals(Arrays.asList("Alpha", "Beta", "Delta"), onScreen());
        // visibleCount is four while only three titles are listed, so it counts one peak that the
        // list leaves out.
        assertEquals(4, p.visibleCount); // Epsilon behind the observer, Gamma behind the block
        // The eye elevation appears in brackets, taken from the tile's ground. Alpha's angle is
        // atan((2500 − 1000) / 5000) = atan(0.3) ≈ 16.7°, followed by its distance and three extra
        // lines.
        assertTrue(f.texts.containsAll(Arrays.asList("Elevation: [1000.0m]", "Alpha", "Elevation:2500m (16.7°)",
                "Distance:5.0km", "First line", "Second line", "Third line")));
        // Imperial units convert each value: 1000 m × 3.28084 = 3280.84 ft, 2500 m ≈ 8202 ft shown
        // as 8200, and 5 km ≈ 3.107 mi shown as 3.1. The angle does not change.
        g.unitFormat = 1;
        f = Terrain.draw(a);
        assertTrue(f.texts.containsAll(Arrays.asList("Elevation: [3280.84ft]", "Elevation:8200ft (16.7°)", "Distance:3.1mi")));
    }

    @Test
    public void geoidIsTheGridBilinearBetweenItsNodes() throws Exception {
        // Nodes, as Debian's egm96_15.gtx gives them
        assertEquals(51.37, p.getGeoidSeparationElevation(7.5, 46.25), 0.005);
        assertEquals(-18.76, p.getGeoidSeparationElevation(100, -5), 0.005);
        // The resource is read as 721 × 1440 two-byte values, a quarter-degree grid in which row r
        // lies at 90 − r/4 degrees north (row 174 → 46.5) and column c at c/4 degrees east (column
        // 30 → 7.5).
        DataInputStream in = new DataInputStream(a.getResources().openRawResource(R.raw.elevoffs));
        // grid is filled here and read only through node and bilinear, so both must be called
        // after this read.
        grid = new byte[721 * 1440 * 2];
        in.readFully(grid);
        in.close();
        // 46.3N lies between rows 174 (46.5N) and 175 (46.25N), 0.8 of the way south; 7.6E between
        // columns 30 and 31 (7.5E, 7.75E), 0.4 east; 359.9E between columns 1439 and 0, 0.6 east.
        double v = bilinear(174, 30, 31, 0.4, 0.8);
        // The interpolated value must differ from a plain node, so a lookup that returned the
        // nearest node would not pass.
        assertNotEquals(node(175, 30), v, 0.01);
        assertEquals(v, p.getGeoidSeparationElevation(7.6, 46.3), 0.001);
        // Longitude −0.1 has to wrap to 359.9, between the last column 1439 and column 0.
        assertEquals(bilinear(174, 1439, 0, 0.6, 0.8), p.getGeoidSeparationElevation(-0.1, 46.3), 0.001);
    }

    byte[] grid;

    double node(int row, int col) {
        // Two bytes per value, row-major: row 175, column 30 starts at (175 × 1440 + 30) × 2 =
        // 504060.
        int at = (row * 1440 + col) * 2;
        // The high byte comes first. The cast to short sign-extends negative values, & 255 keeps
        // the low byte unsigned, and the result is in hundredths.
        return (short) ((grid[at] << 8) | (grid[at + 1] & 255)) / 100.0;
    }

    double bilinear(int row, int col, int east, double ew, double sw) {
        // The four weights sum to 1. row + 1 is the next row south, and the east column is passed
        // separately so it can wrap to 0.
        return (1 - ew) * (1 - sw) * node(row, col) + ew * (1 - sw) * node(row, east)
                + (1 - ew) * sw * node(row + 1, col) + ew * sw * node(row + 1, east);
    }

    @Test
    public void labelsTakeTheColourOfTheirDistance() {
        Terrain.manual(a, Terrain.LAT, Terrain.LON, Terrain.GROUND);
        // One frame at the typed position comes first, so the tile lines below replace the peaks
        // of a position that is already in place.
        Terrain.draw(a);
        tileLines("11\tNear\t46.545\t7.53\t2500", "11\tMiddle\t46.8\t7.48\t3000", "11\tFar\t47.2\t7.62\t4000");
        Terrain.Frame f = Terrain.draw(a);
        // Frame.color returns each label's colour as an int; the three must differ, in this
        // near-to-far order.
        assertEquals(Arrays.asList(-16777216, -16776961, -65536), Arrays.asList(f.color("Near"), f.color("Middle"), f.color("Far")));
    }

    @Test
    public void distanceImportanceAndCategoryFilters() {
        Terrain.manual(a, Terrain.LAT, Terrain.LON, 1400);
        Terrain.draw(a);
        // Distance range 6..60 km: Alpha (5 km) and Delta (70 km) drop out of the user peaks.
        g.distanceMin = 6;
        g.distanceMax = 60;
        // With no tile lines only Alpha to Delta from the user file remain to be filtered by
        // distance.
        tileLines();
        assertEquals(Arrays.asList("Beta"), onScreenAfterFrame());
        // The range is widened back so that Delta at 70 km counts again for the importance checks.
        g.distanceMin = 0;
        g.distanceMax = 100;
        // Importance: a town (type 24) needs the observer 300 m above it (1400 m over 1000 and 1200), a type x4 at most 50 km away.
        String town = "24\tTown\t46.56\t7.52\t1000", low = "24\tHillTown\t46.56\t7.51\t1200",
                far = "34\tIsle\t46.95\t7.62\t1500", hut = "11\tSummit\t46.6\t7.5\t2900";
        tileLines(town, low, far, hut);
        // Town passes with 1400 − 1000 = 400 m, while HillTown fails with 1400 − 1200 = 200 m.
        // Isle fails the distance limit for its type.
        assertEquals(Arrays.asList("Alpha", "Beta", "Delta", "Summit", "Town"), onScreenAfterFrame());
        // With the importance rules off, the same lines are reloaded, and the peaks dropped above
        // must now appear among the rest.
        g.smartDetermination = false;
        tileLines(town, low, far, hut);
        assertTrue(onScreenAfterFrame().containsAll(Arrays.asList("HillTown", "Isle")));
        // Categories: 11 has its own switch, 21/20 the city ones; user peaks follow LevelType99.
        g.levelType11 = false;
        g.levelType20 = false;
        g.levelType99 = false;
        tileLines(town, low, far, hut);
        // Town and HillTown (type 24) go with levelType20, Summit with levelType11 and the user
        // peaks with levelType99, which leaves only the type 34 peak.
        assertEquals(Arrays.asList("Isle"), onScreenAfterFrame());
    }

    List<String> onScreenAfterFrame() {
        // One frame turns the reload done by tileLines into a listing before the titles are read.
        Terrain.draw(a);
        return onScreen();
    }

    @Test
    public void threeGroupsOrSortedListWithinTheDisplayAmount() {
        Terrain.manual(a, Terrain.LAT, Terrain.LON, Terrain.GROUND);
        // Modes 0..4: centre / height / distance groups, nearest, farthest, highest, highest view angle first
        String[][] lists = {{"Alpha", "Delta", "Beta"}, {"Alpha", "Beta", "Delta"}, {"Delta", "Beta", "Alpha"},
                {"Delta", "Alpha", "Beta"}, {"Alpha", "Beta", "Delta"}};
        // The list is checked after each mode's frame, so a mode change takes effect on the very
        // next frame.
        for (int mode = 0; mode < 5; mode++) {
            g.pointPriority = mode;
            Terrain.draw(a);
            assertEquals(Arrays.asList(lists[mode]), items());
        }
        g.displayAmount = 2;
        Terrain.draw(a);
        // The loop ends in mode 4 (Alpha, Beta, Delta), and a display amount of 2 keeps its first
        // two.
        assertEquals(Arrays.asList("Alpha", "Beta"), items());
        // One per group: Mid takes the centre from Near, which is too low for the height group
        // (High) and goes on to the distance group.
        Terrain.peaks("Near#46.5447#7.5068#1500", "High#46.5676#7.5357#3000", "Mid#46.6078#7.5082#1200");
        g.pointPriority = 0;
        g.displayAmount = 3;
        // Raised so that the next frame picks up the new user file rather than the previous peaks.
        p.settingsFileUpdated = true;
        Terrain.draw(a);
        assertEquals(Arrays.asList("Mid", "High", "Near"), items());
    }

    @Test
    public void occlusionByTerrainAndByANearerMainPeak() throws Exception {
        Terrain.manual(a, Terrain.LAT, Terrain.LON, Terrain.GROUND);
        Terrain.draw(a);
        // The tile's peaks need no reload here: the frame at the typed position already hides
        // Gamma behind the block.
        assertFalse(onScreen().contains("Gamma"));
        // A main peak (category 1) hides a lower one just behind it; with hiding off both show, and Gamma too.
        tileLines("11\tFront\t46.56\t7.488\t2600", "13\tBack\t46.59\t7.4835\t2500");
        assertTrue(onScreenAfterFrame().contains("Front"));
        assertFalse(onScreen().contains("Back"));
        g.hideInvisiblePoints = false;
        // The same lines are reloaded after the flag change, so the reload and the frame both run
        // with hiding off.
        tileLines("11\tFront\t46.56\t7.488\t2600", "13\tBack\t46.59\t7.4835\t2500");
        assertTrue(onScreenAfterFrame().containsAll(Arrays.asList("Back", "Gamma")));
        // On a peak's own position (Alpha as the peak list holds it, in floats) the terrain check ends and Alpha is nearest.
        // The frame runs on its own thread: a Robolectric timeout only interrupts, which never stops a busy loop.
        g.hideInvisiblePoints = true;
        // The f suffix gives the float nearest 46.545, widened to double, so the observer stands
        // exactly on Alpha's stored position.
        Terrain.manual(a, 46.545f, 7.5, 2500);
        // Run as a daemon thread so that the JVM can still exit if the frame never returns.
        Thread frame = new Thread(() -> Terrain.draw(a));
        frame.setDaemon(true);
        frame.start();
        // Waits at most 20 s, after which the thread being still alive fails the assertion instead
        // of hanging the run.
        frame.join(20000);
        assertFalse(frame.isAlive());
        // nearestPeak is an index into loadedPeaks, like peakIndex.
        assertEquals("Alpha", p.loadedPeaks[p.nearestPeak].title);
        // A sample in the observer's own cell (the second pass's first, 301 m north) is skipped, not taken for a clear
        // view: the block 903 m north still hides Hidden, which shows with hiding off.
        Terrain.peaks("Hidden#46.53585#7.48#1300");
        Terrain.manual(a, 46.52502, 7.48, Terrain.GROUND);
        assertFalse(onScreenAfterFrame().contains("Hidden"));
        g.hideInvisiblePoints = false;
        // The position is typed again after the flag change so that the next frame recomputes
        // visibility with hiding off.
        Terrain.manual(a, 46.52502, 7.48, Terrain.GROUND);
        assertEquals(Arrays.asList("Hidden"), onScreenAfterFrame());
    }

    @Test
    public void aUserLineMissingAFieldEndsTheFileAndKeepsThePeaksBefore() {
        // The second line has only three fields. Reading stops there, so Beta is lost as well even
        // though its line is complete.
        Terrain.peaks("Alpha#46.545#7.5#2500", "Nearer#46.52#7.5", "Beta#46.5845#7.5447#2000");
        Terrain.manual(a, Terrain.LAT, Terrain.LON, Terrain.GROUND);
        assertEquals(Arrays.asList("Alpha"), onScreenAfterFrame());
    }

    @Test
    public void typedElevationIsTheEyeHeightAfterGpsFixesToo() {
        Terrain.fixes(Terrain.LAT, Terrain.LON, 900);
        Terrain.draw(a);
        Terrain.draw(a);
        // A typed position after GPS fixes must replace the GPS eye height; at ground level
        // Alpha's angle matches the first test's 16.7°.
        Terrain.manual(a, Terrain.LAT, Terrain.LON, Terrain.GROUND);
        assertTrue(Terrain.draw(a).texts.contains("Elevation:2500m (16.7°)"));
        g.elevationBase = 1; // typed as ellipsoidal altitude: the geoid (about 50 m here) comes off
        p.settingsFileUpdated = true;
        // With the eye about 50 m lower, atan(1550 / 5000) ≈ 17.2° replaces atan(1500 / 5000) ≈
        // 16.7°.
        assertTrue(Terrain.draw(a).texts.contains("Elevation:2500m (17.2°)"));
    }

    /** Opens settings row 0 from the overlay's settings button, ticks the box, types the position and presses OK. */
    Dialog manualDialog(String lat, String lon, String alt) {
        // The overlay's buttons are recognised by the mipmap they were created from; every match
        // is clicked.
        for (int i = 0; i < a.cameraLayout.getChildCount(); i++) { // the settings button
            View v = a.cameraLayout.getChildAt(i);
            if (v instanceof ImageButton && shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId() == R.mipmap.setting) {
                v.performClick();
            }
        }
        assertTrue(a.settingsDialog.isShowing());
        ListView list = a.settingsActivity.listView;
        // The row is clicked with the view the adapter builds for position 0, as a tap would
        // deliver it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        CheckBox box = d.findViewById(R.id.Dlg_UserSetGPS_CheckBox1);
        // Ticks the box only when it is clear, so a second call never switches manual mode off.
        if (!box.isChecked()) {
            box.performClick();
        }
        return type(d, lat, lon, alt);
    }

    Dialog type(Dialog d, String... values) {
        // values must hold at least three entries, in FIELDS order (latitude, longitude,
        // altitude); OK is pressed only after all three are set.
        for (int i = 0; i < 3; i++) {
            ((EditText) d.findViewById(FIELDS[i])).setText(values[i]);
        }
        d.findViewById(R.id.Dlg_ButtonOK).performClick();
        return d;
    }

    static final int[] FIELDS = {R.id.Dlg_Latitude_EditText, R.id.Dlg_Longitude_EditText, R.id.Dlg_Altitude_EditText};

    void closeSettings() {
        a.settingsDialog.findViewById(R.id.ButtonClose).performClick();
        // Idling the main looper runs work posted by the close before the test reads preferences
        // or globals.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void manualPositionRefusesLatitude91ThenViewUsesTypedPosition() {
        Dialog d = manualDialog("91", "7.5", "1000");
        String error = a.getString(R.string.Setting_UserSetGPS_Error_Latitude);
        // A refused latitude shows the same message as a field error and as a toast, and the
        // dialog stays open for retyping.
        assertEquals(error, ((EditText) d.findViewById(FIELDS[0])).getError().toString());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        type(d, "46.5", "7.5", "1000");
        assertFalse(d.isShowing());
        closeSettings();
        // The latitude is stored as the raw bits of a double in a long, so it is read back with
        // longBitsToDouble and compared exactly.
        assertEquals(46.5, Double.longBitsToDouble(a.getSharedPreferences("UserDefault", 0).getLong("LastLatitude2", 0)), 0);
        Terrain.Frame f = Terrain.draw(a);
        assertTrue(f.texts.containsAll(Arrays.asList("Latitude: 46.5", "Longitude: 7.5", "Elevation: 1000.0m",
                a.getString(R.string.Setting_UserSetGPS_L), "Alpha", "Elevation:2500m (16.7°)")));
        assertEquals(Arrays.asList("Alpha", "Beta", "Delta"), onScreen());
    }

    @Test
    public void refusedInputLeavesGpsModeAndFeetAreConverted() {
        // One non-numeric field is enough for all three fields to show the not-a-number error,
        // including the two valid ones.
        Dialog d = manualDialog("46.5", "east", "1000");
        for (int id : FIELDS) {
            assertEquals(a.getString(R.string.Setting_UserSetGPS_Error_NotFloat), ((EditText) d.findViewById(id)).getError().toString());
        }
        d.cancel();
        closeSettings();
        // Cancelling after a refusal leaves manual mode off, so the next frame shows no
        // manual-position marker.
        assertFalse(g.userSetGps);
        assertFalse(Terrain.draw(a).texts.contains(a.getString(R.string.Setting_UserSetGPS_L)));
        g.unitFormat = 1;
        manualDialog("46.5", "7.5", "1000");
        // With imperial units the typed 1000 counts as feet: 1000 × 0.3048 = 304.8 m.
        assertEquals(304.8, g.userAltitude, 1e-9);
    }
}
