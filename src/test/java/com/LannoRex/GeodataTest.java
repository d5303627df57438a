/*
 * Robolectric tests of the Geodata settings row and of the trial countdown's tile check, against a
 * stub server. start() serves Terrain's tile under two names, launches the activity with its
 * timers cancelled so their tasks run only by hand, and draws a frame at Terrain's observer with
 * no tile on the device. The helpers open the row's dialog, list the peaks a frame shows, and poll
 * until a download marks the peak data for reload. end() clears the property, stops the server and
 * ends the activity.
 */
package com.LannoRex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ExpandableListView;
import app.settings.GeoGroupAdapter;
import app.settings.NamedPeakList;
import app.settings.PeakVisibility;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/** The Geodata settings row and the periodic check, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GeodataTest {
    ActivityController<MainActivity> controller;
    StubServer server;
    File served;
    MainActivity a;
    PeakVisibility peaks;

    /** The server offers n46e007 (Terrain's tile) and n47e008; the app has neither and has drawn a frame at Terrain's observer. */
    void start() throws Exception {
        // A fresh temporary folder for each test keeps the files one test serves or deletes away
        // from the next test.
        File folder = Files.createTempDirectory("server").toFile();
        served = new File(folder, "Geo300/n46e007.geo");
        served.getParentFile().mkdirs();
        // Terrain.tile writes a tile into the folder. It is moved to the name the server serves
        // and copied to a second name, so the server lists two tiles with equal content.
        Files.move(Terrain.tile(folder.getPath()).toPath(), served.toPath());
        Files.copy(served.toPath(), new File(folder, "Geo300/n47e008.geo").toPath());
        server = StubServer.start(folder);
        System.setProperty("lannorex.server", server.baseUrl);
        Host.app().getSharedPreferences("UserDefault", 0).edit().putBoolean("IntroFlag", true).commit();
        controller = Host.start(true);
        a = controller.get();
        a.countdownTimer.cancel(); // their tasks are run by hand below
        a.networkTimer.cancel();
        peaks = a.surfaceView.peakData;
        Terrain.peaks(Terrain.PEAKS);
        Terrain.manual(a, Terrain.LAT, Terrain.LON, Terrain.GROUND);
        Terrain.face(a, 0);
        // Set directly because these tests send no sensor events.
        a.surfaceView.hasSensorData = true;
        Terrain.draw(a);
    }

    File local(String name) {
        return new File(a.globalVariable.storagePath + "/Peakview/Geo300/" + name);
    }

    /** Draws a frame and names the peaks it lists on screen, in list order. */
    String listed() {
        Terrain.draw(a);
        List<String> names = new ArrayList<>();
        // Walks the first listedCount entries of listedPeaks and maps each peakIndex back into
        // loadedPeaks to read its title.
        for (int i = 0; i < peaks.listedCount; i++) names.add(peaks.loadedPeaks[peaks.listedPeaks[i].peakIndex].title);
        return names.toString();
    }

    /** Opens the Geodata row of the settings list and returns its dialog. */
    Dialog geodataRow() {
        // Position 8 of the settings list is the Geodata row; idling the main looper lets its
        // dialog open before the search.
        a.settingsActivity.listView.performItemClick(null, 8, 8);
        ShadowLooper.idleMainLooper();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The dialog is found by the Geodata list view it holds, not by being the latest one;
            // null means no such dialog showed.
            if (d.isShowing() && d.findViewById(R.id.Dlg_Geodata_ListView) != null) return d;
        }
        return null;
    }

    static GeoGroupAdapter adapter(Dialog row) {
        return (GeoGroupAdapter) ((ExpandableListView) row.findViewById(R.id.Dlg_Geodata_ListView)).getExpandableListAdapter();
    }

    /** Waits for the UploadTask, which ends by flagging a peak reload. */
    void waitForReload() throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, for about 5 s, idling the looper each round so
        // posted results run; the assert fails the test if the flag never gets set.
        for (int i = 0; i < 500 && !peaks.settingsFileUpdated; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(peaks.settingsFileUpdated);
    }

    @After
    public void end() {
        System.clearProperty("lannorex.server");
        if (server != null) server.stop();
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void rowListsServerTilesDownloadsCheckedAndViewUsesThem() throws Exception {
        start();
        assertTrue(listed().contains("Gamma"));
        assertFalse(peaks.geoTileVerified);

        Dialog dialog = geodataRow();
        GeoGroupAdapter adapter = adapter(dialog);
        // The two served files, n46… and n47…, each form a group, subtitled N46 and N47.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("N46", ((NamedPeakList) adapter.getGroup(0)).subtitle);
        assertEquals("N47", ((NamedPeakList) adapter.getGroup(1)).subtitle);
        assertTrue(adapter.selectedKeys.isEmpty());
        // getChildView builds the row for group 0, child 0; clicking its checkbox adds that file
        // name to selectedKeys.
        adapter.getChildView(0, 0, true, null, null).findViewById(R.id.geo_children_cbox).performClick();
        assertEquals("[n46e007.geo]", adapter.selectedKeys.toString());

        dialog.findViewById(R.id.Dlg_ButtonOK).performClick();
        waitForReload();
        // The downloaded file must match the served bytes, and the tile left unchecked must not be
        // fetched.
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(local("n46e007.geo").toPath()));
        assertFalse(local("n47e008.geo").exists());

        // The reloaded view has the terrain: Gamma is hidden behind its block.
        String seen = listed();
        assertFalse(seen.contains("Gamma"));
        assertTrue(seen.contains("Beta"));
        assertTrue(peaks.geoTileVerified);
        // Reopened, the row shows the tile on the device checked.
        assertEquals("[n46e007.geo]", adapter(geodataRow()).selectedKeys.toString());
    }

    @Test
    public void periodicCheckOffersMissingCentreTileAndFetchesItOnSubmit() throws Exception {
        start();
        assertFalse(peaks.geoTileVerified);
        // Checked before the task is run once by hand, because start() cancelled its timer.
        assertTrue(a.remainingSeconds > 5);
        a.new TrialCountdownTask().run();
        ShadowLooper.idleMainLooper();

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.GeoData_Prompt_Message), shadowOf(offer).getMessage());
        // Accepting the offer fetches the observer's tile, n46e007, and ends in the same reload as
        // the row's OK button.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForReload();
        assertTrue(local("n46e007.geo").exists());
        Terrain.draw(a);
        assertTrue(peaks.geoTileVerified);
    }

    @Test
    public void failedDownloadEmptyServerAndNoTileAreReported() throws Exception {
        start();
        Dialog dialog = geodataRow();
        adapter(dialog).getChildView(0, 0, true, null, null).findViewById(R.id.geo_children_cbox).performClick();
        // Deleting the served file after the row has listed it makes the download of the checked
        // tile fail. The test then expects an error toast and neither the tile nor a .part file
        // left behind.
        assertTrue(served.delete());
        dialog.findViewById(R.id.Dlg_ButtonOK).performClick();
        waitForReload();
        assertTrue(ShadowToast.showedToast(a.getString(R.string.GeoData_Download_Error)));
        assertFalse(local("n46e007.geo").exists());
        assertFalse(local("n46e007.geo.part").exists());

        // No tile here nor around: the periodic check says so.
        Terrain.draw(a);
        a.new TrialCountdownTask().run();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast(a.getString(R.string.GeoData_Prompt_AroundNoData)));

        // A server offering nothing: the row shows the list error instead of a list.
        new File(served.getParentFile(), "n47e008.geo").delete();
        assertNull(geodataRow());
        assertEquals(a.getString(R.string.GeoData_List_Error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
