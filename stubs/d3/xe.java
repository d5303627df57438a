// Stand-in for Play services' CameraUpdateFactory holder (obfuscated d3.xe): its factory (m).
package d3;

public final class xe {
    public static final o3.a_2 m = new o3.a_2();
}
