/*
 * Start and stop callbacks that ImportTask passes on to Track.readText.
 */
package unnamed;

public interface Scrollable
{
	public abstract void onStart();

	public abstract void onStop();
}
