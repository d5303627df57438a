/*
 * Robolectric tests of when MainActivity shows its interstitial ad. Each test seeds the stored
 * open and Peakeye counts, starts the activity through Host, clicks the Peakeye button and watches
 * the static MainActivity.interstitialAd, which a shown ad clears. The open count, success count,
 * last show time and interval on the GlobalVariable decide whether a loaded ad is held back. A
 * show writes Ad_LastShowTimestamp and resets the Peakeye count to 0.
 */
package com.LannoRex;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final SharedPreferences prefs = Host.app().getSharedPreferences("UserDefault", 0);

    @Before
    public void noAdLeft() {
        // The field is static, so without this an ad would carry over from one test to the next in
        // the same process.
        MainActivity.interstitialAd = null;
    }

    private ActivityController<MainActivity> start(int storedOpenCount) {
        // IntroFlag skips the intro so the camera screen is up. The stored open count is raised by
        // one on start: 8 stored becomes the 9 opens the second test names.
        prefs.edit().putBoolean("IntroFlag", true).putInt("Trial_OpenCount", storedOpenCount).putInt("Trial_PeakeyeCount", 6).commit();
        return Host.start(true);
    }

    /** The Peakeye button, clicked past its 1 s debounce; every click ends in maybeShowAd. */
    private static void click(MainActivity a) {
        // Advancing the shadow clock by 2 s puts every click past the 1 s debounce, so no click is
        // dropped.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        a.peakeyeButton.performClick();
    }

    @Test
    public void loadedAdShownOnceCountsAllowAndDismissalResetsPeakeyeCount() {
        ActivityController<MainActivity> c = start(9);
        MainActivity a = c.get();
        click(a);
        assertNull("the stand-in answers no fill", MainActivity.interstitialAd);
        InterstitialAd.fillNextLoad();
        click(a);
        assertNotNull("no ad loaded: one is loaded for the next click", MainActivity.interstitialAd);
        assertEquals(0L, prefs.getLong("Ad_LastShowTimestamp", 0L));
        click(a);
        assertNull(MainActivity.interstitialAd);
        assertTrue(prefs.getLong("Ad_LastShowTimestamp", 0L) > 0L);
        assertEquals(0, a.globalVariable.successCount);
        assertEquals(0, prefs.getInt("Trial_PeakeyeCount", -1));
        c.pause().stop().destroy();
    }

    @Test
    public void countsAndIntervalHoldBackALoadedAd() {
        InterstitialAd.fillNextLoad();
        ActivityController<MainActivity> c = start(8);
        MainActivity a = c.get();
        InterstitialAd ad = MainActivity.interstitialAd;
        assertNotNull(ad);
        GlobalVariable g = a.globalVariable;
        click(a);
        assertSame("9 opens < adMinOpenCount", ad, MainActivity.interstitialAd);
        g.openCount = g.adMinOpenCount;
        g.successCount = 5;
        click(a);
        assertSame("Peakeye count must exceed 5", ad, MainActivity.interstitialAd);
        g.successCount = 6;
        g.adLastShowTimestamp = System.currentTimeMillis();
        click(a);
        assertSame("within adInterval", ad, MainActivity.interstitialAd);
        g.adLastShowTimestamp = System.currentTimeMillis() + 3600000L;
        click(a);
        assertNull("a last show in the future (clock set back) counts as elapsed", MainActivity.interstitialAd);
        assertEquals(0, prefs.getInt("Trial_PeakeyeCount", -1));
        c.pause().stop().destroy();
    }
}
