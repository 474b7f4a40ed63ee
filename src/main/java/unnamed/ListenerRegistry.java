/*
 * Declares adding and removing input listeners and frame listeners.
 */
package unnamed;

public interface ListenerRegistry {
   void addInputListener(ChangeListener p);

   void addFrameListener(FrameListener l);

   void removeInputListener(ChangeListener p);

   void removeFrameListener(FrameListener l);

}
