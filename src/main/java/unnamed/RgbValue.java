/*
 * Holds an RGB int; any bit in the top byte throws.
 */
package unnamed;

public class RgbValue
{
	private int value;

	public RgbValue(final int rgbColor)
	{
		value = rgbColor;

		if ((rgbColor & 0xFF000000) != 0)
		{
			throw new IllegalArgumentException();
		}
	}
}
