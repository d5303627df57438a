package app.settings;

import java.util.ArrayList;
import java.util.List;

public final class NamedPeakList {
    public String title;
    public String subtitle;
    public List<GeoChild> children;

    public NamedPeakList() {}

    /**
     * children is kept by reference, so later changes to it show through in this group.
     */
    public NamedPeakList(String title, String subtitle, ArrayList children) {
        this.title = title;
        this.subtitle = subtitle;
        this.children = children;
    }
}
