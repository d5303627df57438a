// Stand-in for Play services' ad load error (obfuscated name): carries the error code, 3 for no fill.
package common;

public final class LoadError {
    public final int code;

    public LoadError(int code) {
        this.code = code;
    }
}
