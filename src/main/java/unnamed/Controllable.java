/*
 * Declares activation, a boolean prepare step given a Graphics, and a completion test.
 */
package unnamed;

public abstract interface Controllable
{
  public abstract void setActive(boolean paramBoolean);

  public abstract boolean prepare(Graphics paramGraphics);

  public abstract boolean isDone();
}
