// Stand-in for Play services' Status: a status code (i; 0 success, 6 resolution required) and the PendingIntent (k) that resolves it.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public final class Status {
    public final int i;
    public final PendingIntent k;

    public Status(int code, PendingIntent resolution) {
        i = code;
        k = resolution;
    }
}
