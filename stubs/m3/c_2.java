// Stand-in for Play services' LocationServices API key (obfuscated m3.c_2.a).
package m3;

public final class c_2 {
    public static final s2.a_2<s2.a_2.c_2.c_3> a = new s2.a_2<>();
}
