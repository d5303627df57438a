// Stand-in for Play services' map delegate (obfuscated o3.b_2): keeps the my-location flag, the UI settings and the camera position set on the map.
package o3;

import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;

public final class b_2 {
    public boolean myLocationEnabled;
    public CameraPosition camera;
    public final d_2 uiSettings = new d_2();

    public void E3(boolean enabled) throws RemoteException {
        // No permission check here; the real map throws SecurityException lacking location
        // permission.
        myLocationEnabled = enabled;
    }

    public d_2 v1() throws RemoteException {
        return uiSettings;
    }

    // Moves the camera to the position the update carries.
    public void L1(b3.b_2 update) throws RemoteException {
        camera = (CameraPosition) update.value;
    }
}
