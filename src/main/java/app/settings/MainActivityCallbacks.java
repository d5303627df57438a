package app.settings;

import android.os.Bundle;

import com.LannoRex.MainActivity;

public final class MainActivityCallbacks implements s2.e_2.a_2 {
    public final MainActivity mainActivity;

    public MainActivityCallbacks(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void Y0(Bundle bundle) {
    }

    @Override
    public final void I(int i) {
        this.mainActivity.googleApiClient.b();
    }
}
