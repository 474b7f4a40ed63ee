/*
 * Declares a single int-returning comparison of two objects.
 */
package unnamed;

public interface ItemComparator{
  public int compare(Object o1, Object o2);
}
