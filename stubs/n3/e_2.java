// Stand-in for the wrapper (obfuscated n3.e_2) that passes a ready map on to an OnMapReadyCallback.
package n3;

public final class e_2 {
    private final b_2 callback;

    public e_2(b_2 callback) {
        this.callback = callback;
    }

    public void a(d3.fp1 map) {
        callback.a(map);
    }
}
