// Stand-in for Play services' MarkerOptions (obfuscated p3.e_2): h position, i title, j snippet, k icon, l and m anchor, n draggable, p flat.
package p3;

import com.google.android.gms.maps.model.LatLng;

public final class e_2 {
    public LatLng h;
    public String i;
    public String j;
    public b3.b_2 k;
    public float l;
    public float m;
    public boolean n;
    public boolean p;
}
