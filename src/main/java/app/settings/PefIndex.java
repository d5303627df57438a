/*
 * Holds one peak's position, elevation, type and display text. The type packs two digits: 21 means
 * category 2, importance 1, and user peaks all carry 99, which fits in a byte.
 */
package app.settings;

/**
 * One loaded peak, from a tile's text or user-specified.txt, filled by PeakVisibility.loadPeaks.
 */
public final class PefIndex {
    // tens digit the category, units digit the importance; 99 for user peaks
    public byte type;
    public String title;
    // label width in units of screenDensity
    public short labelWidth;
    public float lon;
    public float lat;
    // elevation in metres
    public float elv;
    // info lines, each null when absent
    public String label;
    public String description;
    public String source;
}
