/*
 * Base for one statistic: it keeps a running total, a divisor count for averages and an enabled
 * flag, and subclasses feed it through update. A total of -3000000 marks it unset, which the
 * getters and formatValue turn into zero. All instances share a static table of up to 20 icons
 * keyed by icon name, which maps each statistic's index to a cached bitmap.
 */
package unnamed;

public abstract class StatisticValue {

    /**
     * Set when the class first loads by calling StatisticsProvider.getInstance(); the provider
     * constructor assigns its instance before building statistics, so this gets the same object.
     */
    protected static final StatisticsService provider = StatisticsProvider.getInstance();
    private static PointList iconCache = null;
    private static int[] iconSlots = null;
    private static String[] iconNames = null;
    private static int iconCount = 0;
    protected boolean active = false;
    /**
     * Divisor for averages; 1 or less means the total is shown as it is.
     */
    protected int count = 1;
    protected int total = -3000000;
    private String key = null;
    private String description = null;
    private String shortDescription = null;
    /**
     * Enabled flag read by StatisticsProvider; starts true and changes only through setValue.
     */
    private boolean value = false;
    private int index = -3000000;

    public String formatValue() {
        String val = "0.0";
        if (this.total != -3000000) {
            // Example: total 10 and count 3 give "3.3333333", cut to "3.33"; extra digits are
            // truncated, not rounded.
            if (this.count <= 1) {
                val = String.valueOf(this.total);
            } else {
                val = String.valueOf((float) this.total / (float) this.count);
                int comma = val.indexOf(46);
                int digitCount = String.valueOf(this.count).length() - 1;
                if (comma != -1) {
                    if (val.length() - comma > 2) {
                        val = val.substring(0, comma + 3);
                    }
                } else {
                    val = val + ".";

                    for (int i = 0; i < digitCount; ++i) {
                        val = val + "0";
                    }
                }
            }
        }

        return val;
    }

    public abstract void update(LocationFix fix);

    public int getIntValue() {
        int value = 0;
        if (this.total != -3000000) {
            if (this.count <= 1) {
                value = this.total;
            } else {
                // Integer division truncates, e.g. 7 over 2 gives 3.
                value = this.total / this.count;
            }
        }

        return value;
    }

    public float getFloatValue() {
        float value = 0.0F;
        if (this.total != -3000000) {
            if (this.count <= 1) {
                value = (float) this.total;
            } else {
                value = (float) this.total / (float) this.count;
            }
        }

        return value;
    }

    public void reset() {
        // count is kept, so the average divisor survives a reset.
        this.total = -3000000;
        this.active = true;
    }

    public String getKey() {
        // Returns the description, which StatisticsProvider uses both as the settings key and as
        // the statistic's name.
        return this.description;
    }

    public String getShortDescription() {
        return this.shortDescription;
    }

    public boolean getValue() {
        return this.value;
    }

    public boolean isActive() {
        return this.active;
    }

    public int getIndex() {
        return this.index;
    }

    public synchronized BitmapImage getIcon() {
        BitmapImage ret = null;
        // Indices outside the slot table give null.
        if (this.index >= 0 && this.index < iconSlots.length) {
            ret = (BitmapImage) iconCache.get(iconSlots[this.index]);
        }

        return ret;
    }

    protected StatisticValue(int index, String description, String key) {
        this.index = index;
        this.description = description;
        this.key = key;
        this.value = true;
        this.active = true;
        // The first constructor creates the shared tables, sized for 20 slots, so registerIcon
        // needs an index below 20.
        if (iconCache == null) {
            iconCache = new PointList(20);
            iconSlots = new int[20];
            iconNames = new String[20];
        }

        // shortDescription is the first piece StringUtil.split returns, or the whole description
        // when it returns none.
        String[] str = StringUtil.split(this.description, 40, 99);
        if (str.length > 0) {
            this.shortDescription = str[0];
        } else {
            this.shortDescription = this.description;
        }

        if (index == -3000000) {
            AppLog.logError("ERROR: No key value was assigned to the StatisticValue! : " + description);
        }

    }

    protected StatisticValue(int index, String description, String key, String iconName) {
        this(index, description, key);
        this.registerIcon(iconName);
    }

    protected StatisticValue(int index, String description, String key, int count, String iconName) {
        this(index, description, key);
        this.count = count;
        this.registerIcon(iconName);
    }

    protected boolean setValue(boolean newVal) {
        boolean changed = false;
        // Returns true only on a real change, which StatisticsProvider relies on to keep its
        // enabled count exact.
        if (this.value == newVal) {
            changed = false;
        } else {
            this.value = newVal;
            changed = true;
        }

        return changed;
    }

    private synchronized void registerIcon(String name) {
        // Names fill slots in order, and each new name appends one image, so a name's slot number
        // is also its position in iconCache. A repeated name reuses its slot without loading
        // again, and a missing image is replaced by "hot_menu.png".
        for (int i = 0; i < iconNames.length; ++i) {
            if (iconNames[i] == null) {
                iconNames[i] = name;
                BitmapImage img = ImageLoader.getIcon(name);
                if (img != null) {
                    iconCache.add(img);
                } else {
                    iconCache.add(ImageLoader.getIcon("hot_menu.png"));
                }

                iconSlots[this.index] = i;
                break;
            }

            if (iconNames[i].equals(name)) {
                iconSlots[this.index] = i;
                break;
            }
        }

    }
}
