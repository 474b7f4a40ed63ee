package unnamed;

/** The range a numeric setting accepts, e.g. 10..100000 for the track intervals. */
public class TrackFilter {
	public final int min;
	public final int max;
	/** Whether an empty value is accepted. */
	public final boolean allowEmpty;

	public TrackFilter(int min, int max, boolean allowEmpty) {
		this.min = min;
		this.max = max;
		this.allowEmpty = allowEmpty;
	}
}
