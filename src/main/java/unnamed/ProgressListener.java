/*
 * Callback that receives a progress value as a whole-number percentage.
 */
package unnamed;

public interface ProgressListener {
    void onProgress(int percent);
}
