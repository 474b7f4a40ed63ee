/*
 * Callback that takes a flag, an event source and an integer code, and returns a boolean.
 */
package unnamed;

public abstract interface EventHandler
{
  public abstract boolean handleEvent(boolean flag, Object source, int code);
}
