// Stand-in for Play services' PendingResult: a result that is already there and goes to the callback when it is set.
package com.google.android.gms.common.api;

public final class PendingResult {
    public final s2.i_2 result;

    public PendingResult(s2.i_2 result) {
        this.result = result;
    }

    public void setResultCallback(s2.j_2 callback) {
        callback.a(result);
    }
}
