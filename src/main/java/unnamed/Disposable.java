package unnamed;

/**
 * Releases what it holds.
 */
public interface Disposable {
   void dispose();
}
