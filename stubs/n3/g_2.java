// Stand-in for MapFragment's delegate helper (obfuscated n3.g_2): the map (a) once the fragment's view exists, and the ready callbacks (h) waiting for it.
package n3;

import java.util.ArrayList;

public final class g_2 {
    public f a;
    public final ArrayList<b_2> h = new ArrayList<>();

    // Called once the fragment's view exists: makes the map and hands it to each waiting callback.
    public void b() {
        if (a == null) {
            a = new f(new o3.c_2());
        }
        for (b_2 callback : h) {
            callback.a(a.b.map);
        }
        h.clear();
    }
}
