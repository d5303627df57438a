package com.LannoRex;

import static org.junit.Assert.*;

import androidx.viewpager2.widget.ViewPager2;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 13: the settings row reopens the intro pager; the page seen is remembered, back is ignored. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    @Test
    public void introRowReopensThePager() throws Exception {
        ActivityController<MainActivity> c = SettingsTest.start();
        MainActivity a = c.get();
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
        g.introLastPage = 0;
        a.loadSettings();
        assertEquals(2, g.introLastPage);
        c.pause().stop().destroy();
    }
}
