/*
 * Carries one tile row of the Geodata list. AngleUploadHost.show builds it with checked true when
 * the tile is already on the device and puts it into a NamedPeakList group.
 */
package app.settings;

/**
 * One tile row of the Geodata list: key is the file name, label the text shown, checked whether
 * the row starts selected.
 */
public final class GeoChild {
    public String key;
    public String label;
    public boolean checked;

    public GeoChild(String key, String label, boolean checked) {
        this.key = key;
        this.label = label;
        this.checked = checked;
    }
}
