/*
 * Lazily created singleton that builds or rebinds the StatisticCard array used by
 * StatisticPager.loadCards.
 */
package unnamed;

public class StatisticCardFactory
{
	private static StatisticCardFactory instance = null;
	
	public static StatisticCardFactory getInstance()
	{
		if (instance == null)
		{
			// The second check inside the lock stops concurrent first calls from each creating an
			// instance.
			synchronized (StatisticCardFactory.class)
			{
				if (instance == null)
					instance = new StatisticCardFactory();
			}
		}
		
		return instance;
	}
	
	public StatisticCard[] assignCards(StatisticCard[] cards, Object[] values, Bounds bounds)
	{
		int rank = values.length;
		
		// A null or differently sized array is replaced, and otherwise cards are rebound in place.
		// Ranks descend, so three values get 2, 1 and 0.
		if (cards == null || cards.length != values.length)
		{
			cards = new StatisticCard[values.length];
			
			for (int i = 0; i < values.length; ++i)
			{
				cards[i] = new StatisticCard((StatisticValue)values[i], bounds);
				cards[i].setRank(--rank);
			}
		}
		else
		{
			for (int i = 0; i < values.length; ++i)
			{
				cards[i].bind((StatisticValue)values[i], bounds);
				cards[i].setRank(--rank);
			}
		}					

		return cards;
	}
	
	private StatisticCardFactory()
	{
	}
}
