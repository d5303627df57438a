// Stand-in for Play services' interstitial load callback (obfuscated name): told of the loaded ad or of the failure.
package ads;

import common.LoadError;

public abstract class LoadListener {
    public void onLoaded(Object ad) {}

    public void onLoadFailed(LoadError error) {}
}
