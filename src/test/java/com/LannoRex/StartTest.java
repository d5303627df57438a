/*
 * Starts MainActivity through Host, with or without permissions granted, and checks what start-up
 * does. That covers loading stored settings, binding ForegroundService and building the camera
 * screen. It also covers the rationale and denial dialogs, a camera that cannot open, the trial
 * countdown, and moving and pruning storage folders. camera() cancels both timers right after
 * start so no task runs on its own; the countdown test runs TrialCountdownTask by hand. Every test
 * ends by driving the lifecycle down with pause, stop and destroy.
 */
package com.LannoRex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start, the trial countdown and the storage. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The two permissions the activity asks for, in the order it requests them.
     */
    static final String CAMERA = "android.permission.CAMERA", FINE = "android.permission.ACCESS_FINE_LOCATION";

    static SharedPreferences prefs() {
        return Host.app().getSharedPreferences("UserDefault", 0);
    }

    /** The camera screen of a user who has seen the intro; the timers' tasks are run by hand where a test needs them. */
    static ActivityController<MainActivity> camera() {
        prefs().edit().putBoolean("IntroFlag", true).commit();
        ActivityController<MainActivity> c = Host.start(true);
        // Cancelled at once so that remainingSeconds changes only when a test runs the task.
        c.get().countdownTimer.cancel();
        c.get().networkTimer.cancel();
        return c;
    }

    static void assertCameraScreen(MainActivity a) {
        ViewGroup layout = a.cameraLayout;
        // The camera layout must be the content view's first child, holding six image buttons, the
        // distance seek bar and the running surface view.
        assertSame(layout, ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
        int buttons = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            buttons += layout.getChildAt(i) instanceof ImageButton ? 1 : 0;
        }
        assertEquals(6, buttons);
        assertEquals(View.VISIBLE, a.distanceSeekBar.getVisibility());
        assertSame(layout, a.distanceSeekBar.getParent());
        assertSame(layout, a.surfaceView.getParent());
        assertTrue(a.surfaceView.running);
    }

    @Test
    public void grantedLoadsSettingsBindsTheServiceAndShowsTheCameraScreen() {
        // Committed before start so that start-up loads them into GlobalVariable.
        prefs().edit().putFloat("Distance_Max", 50f).putInt("Unit_Format_Spinner1", 1).commit();
        ActivityController<MainActivity> c = camera();
        MainActivity a = c.get();
        assertTrue(a.globalVariable.useSystemLocationManager);
        assertEquals(50f, a.globalVariable.distanceMax, 0f);
        assertEquals(1, a.globalVariable.unitFormat);
        // No display amount stored: five peaks per inch of the screen's diagonal (3.55 in).
        assertEquals(18, a.globalVariable.displayAmount);
        assertNotNull(a.foregroundService);
        assertTrue(a.serviceBound);
        assertCameraScreen(a);
        c.pause().stop().destroy();
    }

    @Test
    public void rationaleDialogAsksThenTheGrantStartsTheCamera() {
        // With a rationale due for the camera, start shows an explanation first and requests
        // nothing until it is confirmed.
        shadowOf(Host.app().getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        ActivityController<MainActivity> c = Host.start(false);
        MainActivity a = c.get();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.Msg_Permission_Declare) + a.getString(R.string.Msg_Permission_Camera),
                shadowOf(rationale).getMessage().toString());
        assertNull(shadowOf(a).getLastRequestedPermission());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // One request with code 124 asks for the camera and fine location together.
        assertEquals(124, request.requestCode);
        assertArrayEquals(new String[] {CAMERA, FINE}, request.requestedPermissions);
        // The system's permission dialog pauses the activity; the answer comes before it resumes.
        c.pause();
        // Stored before the answer, so the grant leads to the camera screen.
        prefs().edit().putBoolean("IntroFlag", true).commit();
        // 0 is PackageManager.PERMISSION_GRANTED for each permission.
        a.onRequestPermissionsResult(124, request.requestedPermissions, new int[] {0, 0});
        // The grant created fresh timers; they are cancelled before resume as camera() does.
        a.countdownTimer.cancel();
        a.networkTimer.cancel();
        c.resume();
        assertTrue(a.globalVariable.useSystemLocationManager);
        assertCameraScreen(a);
        c.pause().stop().destroy();
    }

    @Test
    public void deniedShowsTheDenialDialog() {
        ActivityController<MainActivity> c = Host.start(false);
        MainActivity a = c.get();
        PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(124, request.requestCode);
        // −1 is PackageManager.PERMISSION_DENIED for both permissions.
        a.onRequestPermissionsResult(124, request.requestedPermissions, new int[] {-1, -1});
        AlertDialog denial = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(denial.isShowing());
        assertEquals(a.getString(R.string.Msg_Permission_Denied_Title), shadowOf(denial).getTitle().toString());
        assertEquals(a.getString(R.string.Msg_Permission_Denied_Description), shadowOf(denial).getMessage().toString());
        assertFalse(a.globalVariable.useSystemLocationManager);
        // A denial never creates the countdown timer.
        assertNull(a.countdownTimer);
        c.pause().stop().destroy();
    }

    /** A camera that another app holds: opening it throws. */
    @Implements(Camera.class)
    public static class BusyCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("in use");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aCameraThatCannotOpenEndsTheActivity() {
        prefs().edit().putBoolean("IntroFlag", true).commit();
        // Permissions are granted and the service binder registered so that start-up gets as far
        // as opening the camera.
        shadowOf(Host.app()).grantPermissions(Host.PERMISSIONS);
        shadowOf(Host.app()).setComponentNameAndServiceForBindService(new ComponentName(Host.app(), ForegroundService.class),
                Robolectric.buildService(ForegroundService.class).create().get().binder);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // A camera that fails to open finishes the activity and shows the no-camera toast.
        assertTrue(c.get().isFinishing());
        assertEquals(Host.app().getString(R.string.ErrorMsg_NoCamera), ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();
    }

    @Test
    public void trialCountdownHasAnHourInFrontAndThreeMinutesBehind() {
        ActivityController<MainActivity> c = camera();
        MainActivity a = c.get();
        // Each resume starts at 3600 s. One task run takes 5 s off, a pause sets the count to 180
        // s, and the next resume puts it back to 3600 s.
        assertEquals(3600, a.remainingSeconds);
        a.new TrialCountdownTask().run();
        assertEquals(3595, a.remainingSeconds);
        c.pause();
        assertEquals(180, a.remainingSeconds);
        a.new TrialCountdownTask().run();
        assertEquals(175, a.remainingSeconds);
        c.resume();
        assertEquals(3600, a.remainingSeconds);
        c.pause().stop().destroy();
    }

    static void write(File file, String text) throws IOException {
        // Creates the parent folders first, so any nested path can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    @Test
    public void storageMovesOldFoldersInAndPauseDeletesOldPeakeyeFiles() throws IOException {
        File external = Environment.getExternalStorageDirectory();
        // Files left under the old external folders, which start-up must move into the app's files
        // folder.
        write(new File(external, "Lannorex/.Peakeye/n46e007.pef"), "pef");
        write(new File(external, "Peakview/Geo300/n46e007.geo"), "geo");
        // A file whose copy cannot be written (a folder stands in its place) stays where it was.
        write(new File(external, "Peakview/Geo300/n45e007.geo"), "kept");
        new File(Host.app().getFilesDir(), "Peakview/Geo300/n45e007.geo").mkdirs();
        ActivityController<MainActivity> c = camera();
        MainActivity a = c.get();
        File files = a.getFilesDir();
        // After the move, storagePath is the app's own files folder.
        assertEquals(files.toString(), a.globalVariable.storagePath);
        File pef = new File(files, "Lannorex/.Peakeye/n46e007.pef");
        assertEquals("pef", new String(Files.readAllBytes(pef.toPath())));
        assertEquals("geo", new String(Files.readAllBytes(new File(files, "Peakview/Geo300/n46e007.geo").toPath())));
        // A folder whose files all moved is deleted from external storage.
        assertFalse(new File(external, "Lannorex/.Peakeye").exists());
        assertEquals("kept", new String(Files.readAllBytes(new File(external, "Peakview/Geo300/n45e007.geo").toPath())));
        assertFalse(new File(external, "Peakview/Geo300/n46e007.geo").exists());
        File old = new File(files, "Lannorex/.Peakeye/sub/n45e007.pef");
        write(old, "old");
        // The count is a long literal because 181 × 24 × 3600 × 1000 = 15,638,400,000 ms is past
        // the int range; the file is dated 181 days back.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 181L * 24 * 3600 * 1000));
        // Pausing deletes the aged file in the nested folder but keeps the pef file that was just
        // moved.
        c.pause();
        assertFalse(old.exists());
        assertTrue(pef.exists());
        c.stop().destroy();
    }
}
