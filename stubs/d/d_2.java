// Stand-in for Play services' BitmapDescriptorFactory (obfuscated d.d_2): an icon from a drawable resource, kept as its id.
package d;

public final class d_2 {
    public static b3.b_2 c(int resourceId) {
        return new b3.b_2(resourceId);
    }
}
