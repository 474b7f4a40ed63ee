package unnamed;

/**
 * Picks the records of a RecordStore that a search takes.
 */
public interface RecordFilter {

	/**
	 * Gets a copy of the record's bytes; true keeps the record in the search.
	 */
	boolean isValid(byte[] record);
}
