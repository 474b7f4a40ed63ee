/*
 * Lets StatisticPager mark a change before notifying observers of page data.
 */
package unnamed;

public class PageScroller extends Subject
{
	final StatisticPager pager;
	
	public PageScroller(StatisticPager pager)
	{
		this.pager = pager;
	}

	public void restart()
	{
		setChanged();
	}
}
