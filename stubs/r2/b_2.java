// Stand-in for Play services' ConnectionResult (obfuscated r2.b_2), the argument of the connection-failed listener.
package r2;

public final class b_2 {
}
