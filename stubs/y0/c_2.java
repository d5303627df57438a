// Stand-in for Play services' RuntimeRemoteException (obfuscated y0.c_2): a RemoteException rethrown unchecked.
package y0;

import android.os.RemoteException;

public final class c_2 extends RuntimeException {
    public c_2(RemoteException cause) {
        super(cause);
    }
}
