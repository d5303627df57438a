// Stand-in for Play services' GoogleMap (obfuscated d3.fp1): keeps the map type and the markers and polylines added; a is its delegate, c its UI settings.
package d3;

import java.util.ArrayList;

public final class fp1 {
    public final o3.b_2 a;
    public c2.x c;
    // 0 none, 1 normal, 2 satellite, 3 terrain, 4 hybrid
    public int mapType = 1;
    public final ArrayList<p3.e_2> markers = new ArrayList<>();
    public final ArrayList<p3.g_2> polylines = new ArrayList<>();

    public fp1(o3.b_2 delegate) {
        a = delegate;
    }

    public void c(int type) {
        mapType = type;
    }

    public void a(p3.e_2 marker) {
        markers.add(marker);
    }

    public void b(p3.g_2 polyline) {
        polylines.add(polyline);
    }
}
