/*
 * A command that carries the Callback to notify and an arbitrary payload object for it.
 */
package unnamed;

public class CommandTarget extends Segment {

    public Callback target;
    public Object payload;

   public CommandTarget(String label, int commandType, int priority, Callback target, Object payload) {
      super(label, commandType, priority);
      this.target = target;
      this.payload = payload;
   }
}
