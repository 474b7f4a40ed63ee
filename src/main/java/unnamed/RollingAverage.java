package unnamed;

/**
 * Fixed-size ring buffer holding a running sum and sum of squares. Values are stored times 100 as
 * ints to keep two decimals.
 */
public class RollingAverage
{
	private int[]	samples = null;
	
	private int	capacity = 0;
	private int	writeIndex = 0;
	private int	count = 0;
	@SuppressWarnings("unused")
	private int	lastIndex = 0;
	
	private long	sum = 0;
	private long	sumSquares = 0;
	
	/**
	 * Constructor
	 * 
	 * @param capacity Buffer size
	 */
	public RollingAverage(int capacity)
	{
		// Store capacity
		this.capacity = capacity;
		
		// Create data array
		samples = new int[this.capacity];
		
		for (int i = 0; i < this.capacity; ++i)
			samples[i] = 0;		
	}
	
	public boolean isEmpty()
	{
		return (count == 0);
	}
	
	/**
	 * Adds a new value to the average
	 * 
	 * @param value The value to append
	 */
	public void addValue(int value)
	{
		push(value * 100);
	}

	/**
	 * Adds a new value to the average
	 * 
	 * @param value The value to append
	 */
	public void addValue(float value)
	{
		// For example, 12.345 is stored as 1234, and the third decimal is dropped.
		push((int)(value * 100.0f));
	}
	
	/**
	 * Returns the sample standard deviation
	 * 
	 * @return The standard deviation
	 */
	public int getStdDev()
	{
		if (count > 1)
			// (Sqrt(Sum((X - MeanX)^2) / (n - 1)))
			return (int)(Math.sqrt((sumSquares - (square(sum) / count)) / (count - 1)) / 100.0);
        
		return 0;
	}

	/**
	 * Returns the average of all values
	 * 
	 * @return The average of all values
	 */
	public float getAverage()
	{
		if (count > 0)
			return (sum / count) / 100.0f;
		
		return 0.0f;
	}

	/**
	 * Returns the average of all values
	 * 
	 * @return The average of all values
	 */
	public int getAverageInt()
	{
		if (count > 0)
			return (int)((sum / (long)count) / (long)100);
		
		return 0;
	}
	
	/**
	 * Resets the average
	 */
	public void reset()
	{
		// Clear counters and sums
		count = 0;
		writeIndex = 0;
		
		lastIndex = 0;
		
		sum = 0;
		sumSquares = 0;
	}	
	
	/**
	 * Adds a new value to the average
	 * 
	 * @param value The value to append
	 */
	private void push(int value)
	{
		// Once the buffer is full, the oldest sample at writeIndex leaves both sums before it is
		// overwritten.
		if (count == capacity)
		{
			sum -= samples[writeIndex];
			sumSquares -= square(samples[writeIndex]);
		}
		else
			count += 1;
		
		samples[writeIndex] = value;
		sum += (long)value;
		
		sumSquares += square(value);
		
		lastIndex = writeIndex;
		
		writeIndex += 1;
		
		if (writeIndex == capacity)
			writeIndex = 0;
	}
	
	/**
	 * Computes the square of a value
	 * 
	 * @param value The value to square
	 * @return The value ^ 2
	 */
	private long square(long value)
	{
		return value * value;
	}
}
