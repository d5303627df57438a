// Stand-in for the wrapper (obfuscated c2.x) that GoogleMap keeps its UI settings in: a kind (h, 7 for UI settings) and the wrapped delegate (i).
package c2;

public final class x {
    public final int h;
    public final Object i;

    public x(int kind, Object delegate) {
        h = kind;
        i = delegate;
    }
}
