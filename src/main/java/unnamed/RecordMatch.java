package unnamed;

/**
 * The ids of the records a RecordStore search found, taken one after the other.
 */
public class RecordMatch {

	private final int[] ids;

	private int next = 0;

	RecordMatch(int[] ids) {
		this.ids = ids;
	}

	/**
	 * True while a found record has not been taken yet.
	 */
	public boolean found() {
		return next < ids.length;
	}

	/**
	 * The id of the next found record.
	 */
	public int index() {
		// Take only while found() is true; past the end the array index throws.
		return ids[next++];
	}
}
