// Stand-in for Play services' InitializationStatus: handed to the listener, read by no one.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
