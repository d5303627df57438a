// Stand-in for Kotlin's ReflectionFactory (obfuscated c4.g_2): the plain factory used when kotlin-reflect is absent.
package c4;

public class g_2 {
}
