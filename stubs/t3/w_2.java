// Stand-in for Play services' Task (obfuscated t3.w_2): a result set once; the listeners queued on b run when it is there.
package t3;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public final class w_2 {
    public final Queue b = new Queue();
    private boolean complete;
    private Object result;

    // Sets the result and runs the queued listeners.
    public void a(Object result) {
        synchronized (b) {
            this.result = result;
            complete = true;
        }
        o();
    }

    Object result() {
        synchronized (b) {
            return result;
        }
    }

    // Runs the queued listeners if the result is there.
    public void o() {
        ArrayList<p_2> ready;
        synchronized (b) {
            if (!complete) {
                return;
            }
            ready = new ArrayList<>(b.waiting);
            b.waiting.clear();
        }
        for (p_2 listener : ready) {
            listener.b(this);
        }
    }

    // A task with the continuation's answer to this one, run on the executor.
    public w_2 e(Executor executor, Continuation continuation) {
        w_2 next = new w_2();
        b.a(new p_2(executor, result -> next.a(continuation.a(this))));
        o();
        return next;
    }

    public interface Continuation {
        Object a(w_2 task);
    }

    public static final class Queue {
        final ArrayList<p_2> waiting = new ArrayList<>();

        public synchronized void a(p_2 listener) {
            waiting.add(listener);
        }
    }
}
