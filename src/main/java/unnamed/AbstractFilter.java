package unnamed;

/**
 * The base of the fix filters (Movement, Range, Speed and Time filter), which the statistics
 * consult through FixFilter.
 */
public abstract class AbstractFilter implements FixFilter {
}
