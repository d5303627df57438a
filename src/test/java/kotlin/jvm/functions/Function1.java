// Test stand-in for Kotlin's one-argument function type, the interface a Kotlin lambda (c4.e_2) implements.
package kotlin.jvm.functions;

public interface Function1<P, R> {
    R invoke(P p);
}
