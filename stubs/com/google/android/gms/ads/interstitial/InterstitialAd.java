// Stand-in for Play services' InterstitialAd: a load answers "no fill" unless a test's own call to fillNextLoad() asked for an ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import ads.LoadListener;
import ads.LoadedAd;
import androidx.activity.result.c_2;
import common.LoadError;

public abstract class InterstitialAd {
    private static boolean fillNext;

    /** Called only by tests: the next load, and only that one, gets an ad. */
    public static void fillNextLoad() {
        fillNext = true;
    }

    /** Answers at once, on the caller's thread: onLoaded with an ad, or onLoadFailed with no fill. */
    public static void load(Context context, String adUnitId, AdRequest request, LoadListener listener) {
        // The context, ad unit id and request are ignored; only fillNext decides the answer.
        if (fillNext) {
            fillNext = false;
            listener.onLoaded(new LoadedAd());
        } else {
            // 3 is Play services' code for "no fill".
            listener.onLoadFailed(new LoadError(3));
        }
    }

    public abstract void setCallback(c_2 callback);

    public abstract void show(Activity activity);
}
