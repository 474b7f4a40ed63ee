package unnamed;

/**
 * Told that the set of statistics to show has changed (values switched on or off).
 */
public interface StatisticCallback {
	/**
	 * Carries no details; the receiver has to look up which statistics are now switched on.
	 */
	void statisticsChanged();
}
