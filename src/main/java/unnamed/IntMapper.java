/*
 * Maps one integer index to another integer.
 */
package unnamed;

public abstract interface IntMapper
{
  public abstract int mapIndex(int index);
}
