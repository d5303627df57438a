// Stand-in for Play services' full-screen ad callback (obfuscated name); l is the dismissal, j and e the other events.
package androidx.activity.result;

public abstract class c_2 {
    public void j() {}

    public void l() {}

    public void e() {}
}
