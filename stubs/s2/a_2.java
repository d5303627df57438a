// Stand-in for Play services' Api (obfuscated s2.a_2): the key of an API that GoogleApiClient.Builder.addApi takes, with its options types.
package s2;

public final class a_2<O> {
    public interface c_2 {
        final class c_3 implements c_2 {
        }
    }
}
