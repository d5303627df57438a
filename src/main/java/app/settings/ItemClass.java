package app.settings;

/**
 * One listed peak of the current view, filled by PeakVisibility.collectVisiblePeaks and drawn by
 * SurfaceView1. Angles are in degrees, lengths in metres.
 */
public final class ItemClass {
    // index into PeakVisibility.loadedPeaks
    public int peakIndex;
    // horizontal offset from the view centre
    public float offsetH;
    // vertical offset from the view centre
    public float ele;
    // distance from the observer
    public float dist;
    // peak elevation minus the observer's
    public float alt;
}
