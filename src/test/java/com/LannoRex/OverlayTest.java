/*
 * Launches MainActivity with the intro skipped and drives its overlay: the pause, reload and
 * Peakeye buttons, the distance seek bar, drags, pinches, tap-to-focus and the compass accuracy
 * callbacks. click() advances the shadow clock 1.1 s to clear the buttons' shared one-second lock,
 * and resets toasts so the returned text comes only from that click. touch() builds MotionEvents
 * with several pointers and hands them straight to onTouchEvent, bypassing view dispatch. Tests
 * read the application as GlobalVariable, whose flags the activity's handlers change. Order
 * matters within a test: drags continue from the previous touch, and each button cycles through
 * its states.
 */
package com.LannoRex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The overlay's buttons and touches and the compass calibration, from MainActivity's own views and listeners. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    ActivityController<MainActivity> c;
    MainActivity a;
    GlobalVariable g;

    @Before
    public void start() {
        Host.app().getSharedPreferences("UserDefault", 0).edit().putBoolean("IntroFlag", true).commit();
        c = Host.start(true);
        a = c.get();
        // The application object is itself the GlobalVariable whose fields the handlers write.
        g = (GlobalVariable) Host.app();
    }

    @After
    public void stop() {
        c.pause().stop().destroy();
    }

    /** The mipmap an image shows. */
    static int image(View v) {
        // Buttons are identified by the resource their drawable was created from, so a state
        // change shows up as a different mipmap id.
        return shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId();
    }

    /** The overlay's image button that shows this mipmap. */
    ImageButton button(int mipmap) {
        // Only the camera layout's direct children are searched; null means no button shows that
        // mipmap.
        for (int i = 0; i < a.cameraLayout.getChildCount(); i++) {
            View v = a.cameraLayout.getChildAt(i);
            if (v instanceof ImageButton && image(v) == mipmap) {
                return (ImageButton) v;
            }
        }
        return null;
    }

    /** Clicks after the buttons' shared one-second lock, and returns the toast it shows (or null). */
    String click(View v) {
        // 1100 ms clears the one-second lock left by the previous click.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        ShadowToast.reset();
        v.performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** A touch event of these pointers (x, y pairs), dispatched to the activity. */
    void touch(int action, float... xy) {
        // Integer division drops a trailing unpaired value.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the array index, so pointer 1 is the second x, y pair.
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        // Both down and event time are 0, metaState and buttonState 0, x and y precision 1, and
        // device, edge flags, source and flags 0.
        a.onTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    String s(int id) {
        return a.getString(id);
    }

    @Test
    public void buttonsPauseTurnReloadPeakeyeAndDistance() {
        Terrain.write(g.storagePath);
        Terrain.manual(a, Terrain.LAT, Terrain.LON, Terrain.GROUND);
        // Cleared first, so the reload click below can be seen setting it again.
        a.surfaceView.peakData.settingsFileUpdated = false;
        Terrain.face(a, 0);
        // Left-right pause, then a sideways drag turns the view by 0.01 degree a pixel
        assertEquals(s(R.string.Msg_Moving_LR_Stop), click(a.lrPauseButton));
        assertFalse(g.moveLeftRight);
        assertEquals(R.mipmap.playlr, image(a.lrPauseButton));
        // The up-down button appears only while left-right movement is paused; resuming hides it
        // again.
        assertEquals(View.VISIBLE, a.udPauseButton.getVisibility());
        // A drag's change is measured between successive touches, so the second move counts from
        // the first.
        touch(MotionEvent.ACTION_DOWN, 600, 360);
        touch(MotionEvent.ACTION_MOVE, 610, 360);
        touch(MotionEvent.ACTION_MOVE, 710, 360);
        assertEquals(-91, a.surfaceView.sensorAngles[0], 0.001);
        // Up-down pause, then an upward drag tilts it
        assertEquals(s(R.string.Msg_Moving_UD_Stop), click(a.udPauseButton));
        assertEquals(R.mipmap.playud, image(a.udPauseButton));
        // The drag goes on from the last point (710, 360) without a new ACTION_DOWN, now moving
        // 100 pixels upward.
        touch(MotionEvent.ACTION_MOVE, 710, 260);
        touch(MotionEvent.ACTION_UP, 710, 260);
        assertEquals(271, a.surfaceView.sensorAngles[2], 0.001);
        assertEquals(s(R.string.Msg_Moving_LR_Start), click(a.lrPauseButton));
        assertTrue(g.moveLeftRight);
        assertEquals(View.INVISIBLE, a.udPauseButton.getVisibility());
        // Reload
        assertEquals(s(R.string.Msg_ReloadPeaks), click(button(R.mipmap.refresh)));
        assertTrue(a.surfaceView.peakData.settingsFileUpdated);
        // Peakeye: labels off, grid off, both on again
        assertEquals(s(R.string.Msg_MountShape_Hide), click(a.peakeyeButton));
        assertEquals(R.mipmap.peakeye_off, image(a.peakeyeButton));
        assertEquals(s(R.string.Msg_MountShape_NoDownload), click(a.peakeyeButton));
        assertFalse(g.peakeyeStatus);
        assertEquals(R.mipmap.empty, image(a.peakeyeButton));
        assertEquals(s(R.string.Msg_MountShape_Show), click(a.peakeyeButton));
        assertTrue(g.peakeyeStatus && g.peakeyeVisible);
        assertEquals(R.mipmap.peakeye_on, image(a.peakeyeButton));
        // Distance seek bar: 30 % of 0..100 km, and Delta (70 km) leaves the view
        a.distanceSeekBar.setProgress(30);
        assertEquals(30, g.seekBarDistance, 0);
        assertEquals(View.VISIBLE, a.distanceLabel.getVisibility());
        // Progress 30 on the 0..100 km bar sets the range to 0 to 30 km, so 70 km lies beyond it.
        assertEquals(s(R.string.Display_DistanceRange) + "0.0 - 30.0", a.distanceLabel.getText().toString());
        Terrain.draw(a);
        // The count comes from a fresh frame, so it reflects the new range.
        assertEquals(2, a.surfaceView.peakData.listedCount);
    }

    @Test
    public void pauseNeedsAPositionAndButtonsShareALock() {
        // With no user-set position the click does not pause, so moveLeftRight stays true.
        click(a.lrPauseButton);
        assertTrue(g.moveLeftRight);
        g.userSetGps = true;
        click(a.lrPauseButton);
        assertFalse(g.moveLeftRight);
        // Only 300 ms after the last click, still inside the shared lock, so the up-down click is
        // ignored and moveUpDown stays true.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        a.udPauseButton.performClick();
        assertTrue(g.moveUpDown);
    }

    @Test
    public void pinchBackToNoZoomHidesTheLabelOnLift() {
        touch(MotionEvent.ACTION_DOWN, 600, 360);
        // The second finger's index goes in the action's pointer-index bits, which start at bit 8.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 600, 360, 700, 360);
        // Spreading the fingers from 100 to 200 pixels apart zooms in; closing them to 50 brings
        // the zoom back to 0.
        touch(MotionEvent.ACTION_MOVE, 600, 360, 800, 360);
        touch(MotionEvent.ACTION_MOVE, 600, 360, 650, 360);
        assertEquals(0, a.cameraPreview.camera.getParameters().getZoom());
        assertEquals("\u22951.0x", a.zoomLabel.getText().toString());
        // -1 is opaque white (0xFFFFFFFF), the label colour at no zoom.
        assertEquals(-1, a.zoomLabel.getCurrentTextColor());
        touch(MotionEvent.ACTION_POINTER_UP | (1 << 8), 600, 360, 650, 360);
        touch(MotionEvent.ACTION_UP, 600, 360);
        // Hidden only on the final lift, because the zoom ended back at 0.
        assertEquals(View.GONE, a.zoomLabel.getVisibility());
    }

    @Test
    public void pinchZoomsWithLabelAndHintAndTapFocuses() {
        touch(MotionEvent.ACTION_DOWN, 600, 360);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 600, 360, 700, 360);
        touch(MotionEvent.ACTION_MOVE, 600, 360, 1100, 360);
        touch(MotionEvent.ACTION_MOVE, 600, 360, 1100, 360);
        // Fingers 500 pixels apart reach zoom 4.
        assertEquals(4, a.cameraPreview.camera.getParameters().getZoom());
        assertEquals("\u22954.0x", a.zoomLabel.getText().toString());
        assertEquals(View.VISIBLE, a.zoomLabel.getVisibility());
        // -65536 is opaque red (0xFFFF0000), used while zoomed.
        assertEquals(-65536, a.zoomLabel.getCurrentTextColor());
        // The zoomed angle keeps the tangent ratio: with a 60° base, 2·atan(tan 30° / 4) =
        // 2·atan(0.1443), about 16.43°.
        assertEquals(2 * Math.toDegrees(Math.atan(Math.tan(Math.toRadians(30)) / 4)), g.zoomedHorizontalAngle, 0.01);
        assertEquals(s(R.string.Msg_Touch_Zoom_Declare), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        touch(MotionEvent.ACTION_POINTER_UP | (1 << 8), 600, 360, 1100, 360);
        touch(MotionEvent.ACTION_UP, 600, 360);
        // Tap in the middle of the preview: the target shows there, and the camera focuses there
        touch(MotionEvent.ACTION_DOWN, a.cameraPreview.getWidth() / 2f, a.cameraPreview.getHeight() / 2f);
        touch(MotionEvent.ACTION_UP, a.cameraPreview.getWidth() / 2f, a.cameraPreview.getHeight() / 2f);
        assertEquals(View.VISIBLE, a.targetView.getVisibility());
        // The target's left edge lies 24 dp (scaled by screenDensity) left of the tap.
        assertEquals(a.cameraPreview.getWidth() / 2f - 24 * g.screenDensity, a.targetView.getX(), 0.01);
        Camera.Parameters focus = a.cameraPreview.camera.getParameters();
        assertEquals("auto", focus.getFocusMode());
        // Camera areas span -1000..1000 on each axis, so a centre tap gives a square of half-size
        // 100 around 0.
        assertEquals(new android.graphics.Rect(-100, -100, 100, 100), focus.getFocusAreas().get(0).rect);
        // One second later the target is hidden again.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, a.targetView.getVisibility());
    }

    @Test
    public void calibrationDialogAtLowToastAtMediumClosedAtHigh() {
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Accuracy 1, 2 and 3 are the SensorManager LOW, MEDIUM and HIGH levels: low opens the
        // dialog, medium toasts, high dismisses it and clears the field.
        a.onAccuracyChanged(magnetic, 1);
        AlertDialog dialog = a.calibrationAlert;
        assertTrue(dialog.isShowing());
        assertEquals(s(R.string.Compass_Calibration_Title), shadowOf(dialog).getTitle().toString());
        a.onAccuracyChanged(magnetic, 2);
        assertEquals(s(R.string.Compass_Calibration_Keepgoing), ShadowToast.getTextOfLatestToast());
        a.onAccuracyChanged(magnetic, 3);
        assertFalse(dialog.isShowing());
        assertNull(a.calibrationAlert);
    }

    @Test
    public void calibrationWaitsForAReloadAndComesOncePerActivity() {
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // While a settings reload is pending, low accuracy opens no dialog.
        a.surfaceView.peakData.settingsFileUpdated = true;
        a.onAccuracyChanged(magnetic, 1);
        assertNull(a.calibrationAlert);
        a.surfaceView.peakData.settingsFileUpdated = false;
        a.onAccuracyChanged(magnetic, 1);
        // Dismissing with the negative button ends the prompt for this activity, so a later low
        // reading shows none.
        a.calibrationAlert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(a.calibrationAlert);
        a.onAccuracyChanged(magnetic, 1);
        assertNull(a.calibrationAlert);
    }
}
