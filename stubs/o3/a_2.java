// Stand-in for Play services' camera update factory (obfuscated o3.a_2): C1 makes the update that moves the camera to a position.
package o3;

import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;

public final class a_2 {
    public b3.b_2 C1(CameraPosition position) throws RemoteException {
        return new b3.b_2(position);
    }
}
