/*
 * Robolectric tests of the intro pager. A new user sees it on launch, and its start button returns
 * to the camera screen and stores IntroFlag, so the next launch skips it. Opened again from the
 * settings list, it ignores back, and the selected page is stored and read back by loadSettings as
 * introLastPage.
 */
package com.LannoRex;

import static org.junit.Assert.*;

import android.view.View;
import androidx.viewpager2.widget.ViewPager2;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The intro pager, ended by its page's button; the settings row reopens it, the page seen is remembered, back is ignored. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    /** Clicks the intro page's button as the user sees it. */
    static void clickStart(MainActivity a) {
        ShadowLooper.idleMainLooper();
        View start = a.findViewById(R.id.Intro_Start_Button);
        // isShown requires the button and all its ancestors to be visible, so a hidden page fails
        // here before the click.
        assertTrue(start.isShown());
        start.performClick();
    }

    @Test
    public void newUserEndsTheIntroWithItsButton() {
        ActivityController<MainActivity> c = Host.start(true);
        MainActivity a = c.get();
        assertSame(a.introPager, a.findViewById(R.id.pager));
        clickStart(a);
        assertNull(a.introPager);
        StartTest.assertCameraScreen(a);
        assertTrue(StartTest.prefs().getBoolean("IntroFlag", false));
        c.pause().stop().destroy();

        c = Host.start(true);
        assertNull(c.get().introPager);
        StartTest.assertCameraScreen(c.get());
        c.pause().stop().destroy();
    }

    @Test
    public void introRowReopensThePager() throws Exception {
        ActivityController<MainActivity> c = SettingsTest.start();
        MainActivity a = c.get();
        // Row 15 of the settings list opens the intro and closes the settings dialog.
        SettingsTest.row(a, 15);
        assertFalse(a.settingsDialog.isShowing());
        assertNotNull(a.introPager);
        assertSame(a.introPager, a.findViewById(R.id.pager));
        a.onBackPressed();
        assertFalse(a.isFinishing());

        // A page the user turns to is what the next opening starts from.
        Field callbacks = ViewPager2.class.getDeclaredField("mExternalPageChangeCallbacks");
        callbacks.setAccessible(true);
        ((ViewPager2.OnPageChangeCallback) callbacks.get(a.introPager)).onPageSelected(2);
        GlobalVariable g = (GlobalVariable) Host.app();
        // Zeroed first, so the assert can pass only if loadSettings reads the stored page back.
        g.introLastPage = 0;
        a.loadSettings();
        assertEquals(2, g.introLastPage);

        // The button returns to the camera screen, where back works again.
        clickStart(a);
        StartTest.assertCameraScreen(a);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
    }
}
