/*
 * Orders items by the natural String order of their toString values.
 */
package unnamed;

final class AscendingComparator implements ItemComparator {
	@Override
	public int compare(Object a, Object b) {
		return a.toString().compareTo(b.toString());
	}
}
