package unnamed;

/**
 * The choices of a setting (its labels), plus the choice lists the settings share.
 */
public class SettingOptions {

    /**
     * The order is significant: positions are stored as values, so reordering or inserting a label
     * changes the meaning of stored settings.
     */
    private final String[] labels;

    /**
     * With no labels, indexOf is always -1 and no value is valid.
     */
    public SettingOptions() {
        this(new String[0]);
    }

    public SettingOptions(String[] labels) {
        this.labels = labels;
    }

    public String[] getLabels() {
        return labels;
    }

    /**
     * The position of the label; a value that is itself a position (as type 3 settings store
     * them) gives that position. -1 for anything else.
     */
    public int indexOf(String value) {
        // A label match wins over reading the value as a position. This matters for numeric
        // labels.
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equals(value)) {
                return i;
            }
        }
        try {
            // Example with {"Aus", "Ein"}: "Ein" gives 1, "0" gives 0, "2" gives -1. A null value
            // fails parsing and gives -1.
            int i = Integer.parseInt(value);
            return i >= 0 && i < labels.length ? i : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * A value is one of the labels or the position of one.
     */
    public boolean isValid(String value) {
        return indexOf(value) >= 0;
    }

    public static final String[] onOffOptions = new String[]{"Ein", "Aus"};

    public static final String[] gpsOptions = new String[]{"GPS",
            "Bluetooth_GPS"};

    public static final String[] gpsDeviceOptions = new String[]{"GPS",
            "Bluetooth_GPS", "HGE-100"};

    public static final String[] percentOptions = new String[]{"Aus", "50%",
            "100%"};

    public static final String[] alertModeOptions = new String[]{"Nie",
            "Wenn kein Track", "Immer"};

    public static final String[] lineWidthOptions = new String[]{"Normal",
            "Dick", "Sehr dick"};

    public static final String[] sensitivityOptions = new String[]{"Aus",
            "Sensibel", "Träge", "Sehr träge", "Kompass"};

    public static final String[] blinkOptions = new String[]{"Aus", "Ein",
            "Blinkend"};

    public static final String[] toggleOptions = new String[]{"Aus", "Ein"};

    public static final String[] flashOptions = new String[]{"Aus", "Ein",
            "Blinkend"};

    public static final String[] distanceOptions = new String[]{"Aus",
            "Nur vom Track", "10km", "20km", "50km"};

    public static final String[] naviOptions = new String[]{"Aus",
            "Navi-Punkte", "Immer"};

    public static final String[] radiusOptions = new String[]{"10m", "50m",
            "100m", "500m", "1km"};

    public static final String[] intervalOptions = new String[]{"Aus", "5s",
            "10s", "30s", "60s"};

}
