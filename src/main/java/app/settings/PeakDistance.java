/*
 * Pairs a loaded peak with its distance, so that the visible peaks can be ordered by range.
 */
package app.settings;

/**
 * One entry of PeakVisibility.visiblePeaks: a peak and its distance in metres, sorted nearest
 * first by disPrio.
 */
public final class PeakDistance {
    // index into PeakVisibility.loadedPeaks
    public int index;
    public float distance;
}
