// Stand-in for Play services' TaskApiCall (obfuscated t2.q) and its builder a_2: a call run on a client that completes a task.
package t2;

import t3.w_2;

public final class q<A> {
    public final Call<A> call;

    q(Call<A> call) {
        this.call = call;
    }

    public interface Call<A> {
        void a(A client, w_2 task);
    }

    public static final class a_2<A> {
        public Call<A> a;
        // The method's number; every call is served locally, so it picks nothing.
        public int d;

        public q<A> a() {
            return new q<>(a);
        }
    }
}
