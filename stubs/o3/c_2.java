// Stand-in for the map fragment's delegate (o3.c_2, the type of n3.f.b): holds the fragment's map and hands it to each ready callback (s1).
package o3;

import android.os.RemoteException;

public final class c_2 {
    public final d3.fp1 map = new d3.fp1(new b_2());

    public void s1(n3.e_2 callback) throws RemoteException {
        callback.a(map);
    }
}
