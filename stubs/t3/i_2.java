// Stand-in for Play services' TaskExecutors (obfuscated t3.i_2): the main-thread executor.
package t3;

public final class i_2 {
    public static final v_2 a = new v_2();
}
