/*
 * Handles the outcome of an ad load. On success it stores the ad in MainActivity's static field
 * and attaches a TrialAdCallback. On failure it sets that field to null.
 */
package app.settings;

import com.LannoRex.MainActivity;

import ads.LoadListener;
import ads.LoadedAd;
import common.LoadError;

public final class TrialAdLoader extends LoadListener {
    public final MainActivity activity;

    public TrialAdLoader(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoaded(Object interstitialAdObj) {
        MainActivity.interstitialAd = (LoadedAd) interstitialAdObj;
        MainActivity.interstitialAd.setCallback(new TrialAdCallback(this));
    }

    @Override
    public final void onLoadFailed(LoadError adError) {
        MainActivity.interstitialAd = null;
    }
}
