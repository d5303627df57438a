// Stand-in for Play services' LocationSettingsResult (obfuscated m3.e_2): the Status (h) of a location settings check.
package m3;

import com.google.android.gms.common.api.Status;

public final class e_2 implements s2.i_2 {
    public final Status h;

    public e_2(Status status) {
        h = status;
    }
}
