// Stand-in for Play services' GoogleApiClient: every API is served on this device, so connecting succeeds at once and calls onConnected (Y0).
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;

public final class GoogleApiClient {
    public final Context context;
    private final ArrayList<s2.e_2.a_2> callbacks;

    GoogleApiClient(Context context, ArrayList<s2.e_2.a_2> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public void connect() {
        for (s2.e_2.a_2 callback : callbacks) {
            // Calls back before connect returns, with a null Bundle; Play services connects in the
            // background and calls back later.
            callback.Y0(null);
        }
    }

    // Connects again (after a suspension).
    public void b() {
        connect();
    }

    public static final class Builder {
        private final Context context;
        private final ArrayList<s2.e_2.a_2> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        // Every API is served here; nothing to set up.
        public Builder addApi(s2.a_2<?> api) {
            return this;
        }

        public Builder addConnectionCallbacks(s2.e_2.a_2 callback) {
            callbacks.add(callback);
            return this;
        }

        // The connection never fails here, so the listener is never called.
        public Builder addOnConnectionFailedListener(s2.e_2.b_2 listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }
}
