// Stand-in for the loaded interstitial ad Play services hands to the load listener; showing it acts as an ad the user dismissed.
package ads;

import android.app.Activity;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import androidx.activity.result.c_2;

public final class LoadedAd extends InterstitialAd {
    private c_2 callback;

    @Override
    public void setCallback(c_2 callback) {
        this.callback = callback;
    }

    @Override
    public void show(Activity activity) {
        // Nothing is drawn; the ad closes at once, so only the dismissal (l) is reported.
        if (callback != null) {
            callback.l();
        }
    }
}
