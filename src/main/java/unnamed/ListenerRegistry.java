package unnamed;

/**
 * Adds and removes input and frame listeners.
 */
public interface ListenerRegistry {
   void addInputListener(InputListener p);

   void addFrameListener(FrameListener l);

   void removeInputListener(InputListener p);

   void removeFrameListener(FrameListener l);

}
