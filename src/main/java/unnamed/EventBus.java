/*
 * Declares posting callbacks under a category and key, delayed publishing, and pending checks.
 */
package unnamed;

public interface EventBus {
   Object post(String category, String key, Callback callback, Object context);

   void publish(String category, int delayMs);

   boolean isPending(Object ref);

}
