// Stand-in for Play services' object wrapper (obfuscated b3.b_2): one value (a camera position, an icon's resource id) handed to the map.
package b3;

public final class b_2 {
    public final Object value;

    public b_2(Object value) {
        this.value = value;
    }
}
