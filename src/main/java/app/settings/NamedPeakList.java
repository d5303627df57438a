package app.settings;

import java.util.ArrayList;
import java.util.List;

public final class NamedPeakList {
    public String title;
    public String subtitle;
    public List<GeoChild> peaks;

    public NamedPeakList() {}

    /**
     * p is kept by reference, so later changes to it show through in peaks.
     */
    public NamedPeakList(String t, String s, ArrayList p) {
        this.title = t;
        this.subtitle = s;
        this.peaks = p;
    }
}
