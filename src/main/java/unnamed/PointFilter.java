/*
 * Predicate deciding whether a map item renderer is accepted.
 */
package unnamed;

public interface PointFilter
{
	boolean	accept(ItemRenderer candidate);
}
