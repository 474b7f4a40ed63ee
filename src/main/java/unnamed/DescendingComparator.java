/*
 * Orders items by descending String order of their toString values.
 */
package unnamed;

final class DescendingComparator implements ItemComparator {
	@Override
	public int compare(Object a, Object b) {
		String first = a.toString();
		// Swapping the operands reverses the ascending result.
		return b.toString().compareTo(first);
	}
}
