/*
 * Callback attached to each loaded ad by TrialAdLoader. Only l has a body: it clears the static ad
 * reference and resets the trial success count to zero, both in GlobalVariable and in the
 * "UserDefault" preferences.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.activity.result.c_2;

import com.LannoRex.MainActivity;

public final class TrialAdCallback extends c_2 {
    public final TrialAdLoader loader;

    public TrialAdCallback(TrialAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void j() {}

    @Override
    public final void l() {
        // Clearing the static field means a new load is needed before another ad is available.
        MainActivity.interstitialAd = null;
        loader.activity.globalVariable.successCount = 0;
        SharedPreferences userDefault = loader.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userDefault.edit();
        editor.putInt("Trial_PeakeyeCount", loader.activity.globalVariable.successCount);
        editor.commit();
    }

    @Override
    public final void e() {}
}
