// Stand-in for Play services' UI settings delegate (obfuscated o3.d_2): N4 turns the zoom controls on.
package o3;

import android.os.RemoteException;

public final class d_2 {
    public boolean zoomControlsEnabled;

    public void N4() throws RemoteException {
        zoomControlsEnabled = true;
    }
}
