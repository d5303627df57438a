// Stand-in for MapFragment's created delegate (obfuscated n3.f): holds the fragment's map delegate (b).
package n3;

public final class f {
    public final o3.c_2 b;

    public f(o3.c_2 b) {
        this.b = b;
    }
}
