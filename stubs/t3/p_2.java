// Stand-in for Play services' success listener entry (obfuscated t3.p_2): a listener and the executor it runs on.
package t3;

import java.util.concurrent.Executor;

public final class p_2 {
    private final Executor executor;
    private final Listener listener;

    public p_2(Executor executor, Listener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    void b(w_2 task) {
        executor.execute(() -> listener.a(task.result()));
    }

    public interface Listener {
        void a(Object result);
    }
}
