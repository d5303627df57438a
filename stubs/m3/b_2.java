// Stand-in for Play services' LocationCallback (obfuscated m3.b_2): receives each update of i3.g_2 as a LocationResult.
package m3;

import com.google.android.gms.location.LocationResult;

public abstract class b_2 {
    public abstract void a(LocationResult result);
}
