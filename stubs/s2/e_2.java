// Stand-in for GoogleApiClient's callback interfaces (obfuscated s2.e_2): connection callbacks and the connection-failed listener.
package s2;

import android.os.Bundle;

public abstract class e_2 {
    public interface a_2 {
        void Y0(Bundle connectionHint);

        void I(int cause);
    }

    public interface b_2 {
        void a(r2.b_2 connectionResult);
    }
}
