/*
 * Receives a cursor position along a track as one float.
 */
package unnamed;

public interface CursorListener {
   void setCursorFraction(float distance);
}
