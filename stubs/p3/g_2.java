// Stand-in for Play services' PolylineOptions (obfuscated p3.g_2): h points, i width, j colour (ARGB).
package p3;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public final class g_2 {
    public final ArrayList<LatLng> h = new ArrayList<>();
    public float i;
    public int j;

    public g_2 c(Iterable<LatLng> points) {
        for (LatLng point : points) {
            h.add(point);
        }
        return this;
    }
}
