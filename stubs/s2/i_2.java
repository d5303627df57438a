// Stand-in for Play services' Result (obfuscated s2.i_2): what a PendingResult delivers.
package s2;

public interface i_2 {
}
