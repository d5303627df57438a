// Stand-in for the one-method callback interface (obfuscated z1.c_2) that EmptyCallback implements.
package z1;

public interface c_2 {
    void a();
}
