/*
 * Implements s2.e_2.b_2 with an a method that ignores its argument.
 */
package app.settings;

public final class NoOpCallback implements s2.e_2.b_2 {
    @Override
    public final void a(r2.b_2 connectionResult) {
    }
}
