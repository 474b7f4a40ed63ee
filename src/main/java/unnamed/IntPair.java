/*
 * Holds nothing: the two ints are discarded.
 */
package unnamed;

public class IntPair
{
	public IntPair(final int i, final int j) { }
}
