// Stand-in for the Kotlin string helper (obfuscated androidx.fragment.app.y0_2) that joins two strings.
package androidx.fragment.app;

public final class y0_2 {
    public static String b(String a, String b) {
        return a + b;
    }
}
