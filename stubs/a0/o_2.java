// Stand-in for the continuation (obfuscated a0.o_2.l) that turns a finished task into one without a value.
package a0;

import t3.w_2;

public final class o_2 implements w_2.Continuation {
    public static final o_2 l = new o_2();

    @Override
    public Object a(w_2 task) {
        return null;
    }
}
