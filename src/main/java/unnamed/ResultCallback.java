/*
 * Receives a numeric result code and the properties from a finished step; DialogStepListener
 * handles codes 0, 1 and 2.
 */
package unnamed;

public interface ResultCallback {
	void onResult( int result, PropertyTable properties);
}
