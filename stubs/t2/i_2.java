// Stand-in for Play services' ListenerHolder (obfuscated t2.i_2) with its key a_2: which listener's updates to remove.
package t2;

public final class i_2 {
    public static final class a_2<L> {
        public final L a;

        public a_2(L listener, String listenerType) {
            a = listener;
        }
    }
}
