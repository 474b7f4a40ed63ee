/*
 * Supplies an integer level; CaloriesStatistic fetches one through manager.getSink().
 */
package unnamed;

public interface LevelProvider
{
	public int getLevel();
}
