package unnamed;

/**
 * Provides a rank value.
 */
public interface Ranked {
   /**
    * Implementations return the rank value used by callers to order them.
    */
   int getRank();
}
