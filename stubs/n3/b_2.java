// Stand-in for Play services' OnMapReadyCallback (obfuscated n3.b_2).
package n3;

public interface b_2 {
    void a(d3.fp1 map);
}
