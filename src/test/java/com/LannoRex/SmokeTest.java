package com.LannoRex;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        Host.app().getSharedPreferences("UserDefault", 0).edit().putBoolean("IntroFlag", true).commit();
        ActivityController<MainActivity> c = Host.start(true);
        MainActivity a = c.get();
        System.out.println("dialog: " + ShadowDialog.getLatestDialog());
        assertNotNull(a.surfaceView);
        Host.frame(a);
        c.pause().stop().destroy();
    }
}
