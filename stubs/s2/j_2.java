// Stand-in for Play services' ResultCallback (obfuscated s2.j_2): receives a PendingResult's result.
package s2;

public interface j_2 {
    void a(i_2 result);
}
