package unnamed;

/**
 * What the settings viewer knows of a setting: its group bits, its type (1 text, 2 on/off, 3
 * number or choice index, 5 colour), its flags (1 hidden, 2 no reset, 4 on/off as text, 8 needs a
 * restart), title and help text, the allowed values and the listener told of a change.
 */
public class SettingDefinition {

	/** For values that are stored but not shown */
	public static final SettingDefinition hidden = new SettingDefinition(0, 1, 1, null, null);

	/** Allowed values without a restriction */
	public static final Object defaultOptions = null;

	/** The colours a colour setting (type 5) offers; the stored value is the index */
	public static final SettingOptions colorOptions = new SettingOptions(new String[] { "Rot",
			"Blau", "Grün", "Gelb", "Schwarz", "Weiß", "Orange", "Violett" });

	/**
	 * Index-aligned with colorOptions, so index 2 is "Grün" and 0xff00a000. Both arrays must keep
	 * the same length and order.
	 */
	static final int[] colorValues = { 0xffff0000, 0xff0000ff, 0xff00a000, 0xffffff00,
			0xff000000, 0xffffffff, 0xffff8000, 0xff8000ff };

	/** The groups the settings viewer added, and their commands */
	public static int[] groupIds = new int[0];
	/**
	 * reset replaces groupIds and groupCommands together.
	 */
	public static Segment[] groupCommands = new Segment[0];

	public final int group;
	public final int type;
	public final int flags;
	public final String label;
	public final String description;
	private final Object options;
	final TextListener listener;

	public SettingDefinition(int group, int type, int flags, String label, String description) {
		this(group, type, flags, label, description, defaultOptions, null);
	}

	public SettingDefinition(int group, int type, int flags, String label, String description,
			Object options) {
		this(group, type, flags, label, description, options, null);
	}

	/**
	 * options and listener may be null; with a null listener, Settings2.set tells no one of a
	 * change.
	 */
	public SettingDefinition(int group, int type, int flags, String label, String description,
			Object options, TextListener listener) {
		this.group = group;
		this.type = type;
		this.flags = flags;
		this.label = label;
		this.description = description;
		this.options = options;
		this.listener = listener;
	}

	/**
	 * A setting of the type that is stored but not shown, whose changes go to the listener.
	 */
	public static SettingDefinition create(int type, TextListener listener) {
		// Group 0 matches no mask, so getKeys never lists such a setting; flags 1 marks it hidden.
		return new SettingDefinition(0, type, 1, null, null, defaultOptions, listener);
	}

	public Object getOptions() {
		return options;
	}

	/**
	 * Whether the options allow the value; without options every value is allowed.
	 */
	public boolean isValid(String value) {
		// Only SettingOptions and TrackFilter can refuse a value; any other options object lets
		// every value through.
		if (options instanceof SettingOptions) {
			return ((SettingOptions) options).isValid(value);
		}
		if (options instanceof TrackFilter) {
			return ((TrackFilter) options).isValid(value);
		}
		return true;
	}

	/**
	 * Drops the groups the settings viewer added.
	 */
	public static void reset() {
		// New empty arrays are assigned rather than cleared, so arrays handed out earlier stay as
		// they were.
		groupIds = new int[0];
		groupCommands = new Segment[0];
	}
}
