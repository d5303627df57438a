// Stand-in for Kotlin's KClass (obfuscated g4.a_2), the element type of c4.f's empty array.
package g4;

public interface a_2 {
}
