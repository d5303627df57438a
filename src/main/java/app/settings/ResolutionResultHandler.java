/*
 * Reads the Status from a result and, when its code is 6 and it carries a PendingIntent, starts
 * that intent's sender from MainActivity with request code 199. A SendIntentException is caught
 * and ignored, and any other status code does nothing.
 */
package app.settings;

import android.app.PendingIntent;
import android.content.IntentSender;

import com.LannoRex.MainActivity;
import com.google.android.gms.common.api.Status;

public final class ResolutionResultHandler implements s2.j_2 {
    public final MainActivity mainActivity;

    public ResolutionResultHandler(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void a(s2.i_2 result) {
        // The cast means a result that is not an m3.e_2 throws ClassCastException here.
        Status status = ((m3.e_2) result).h;
        // Status code 6 means the settings can be fixed through a resolution
        if (status.i == 6) {
            try {
                PendingIntent resolution = status.k;
                if (resolution != null) {
                    u2.m_2.h(resolution);
                    // The outcome comes back to MainActivity's onActivityResult under request code
                    // 199.
                    mainActivity.startIntentSenderForResult(resolution.getIntentSender(), 199, null, 0, 0, 0);
                }
            } catch (IntentSender.SendIntentException ignored) {
            }
        }
    }
}
