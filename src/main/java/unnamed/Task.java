/*
 * Wraps a Processable delegate with an id, name and description. Every constructed Task enters a
 * static list and an id table. process and run both call the delegate with the Task itself, and
 * run logs exceptions instead of throwing. The statics support lookup by id or index and clearing
 * everything.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class Task implements Processable, Runnable {
   private static Vector instances = new Vector();

   /**
    * A repeated id replaces the earlier entry here, while the list keeps both.
    */
   private static Hashtable instancesById = new Hashtable();

   private Processable processor;

   private int id;

   private String name;

   private String description;

   public Task(Processable processor, int id, String name, String description) {
      this.processor = processor;

      this.id = id;

      this.name = name;

      this.description = description;

      // Registration happens inside the constructor, so the Task is findable before the
      // constructor returns.
      Task.register(this);
   }

   @Override
   public Object process(Processable con) {
      // The delegate receives this Task, not the con argument.
      return this.processor.process(this);
   }

   @Override
   public void run() {
      try {
         this.processor.process(this);
      } catch (Exception ex) {
         // Only Exceptions are caught and logged; Errors still propagate out of run.
         AppLog.logErrorWithCause("processKey", ex);
      }
   }

   @Override
   public String getName() {
      return this.name;
   }

   @Override
   public String getDescription() {
      return this.description;
   }

   @Override
   public int getId() {
      return this.id;
   }

   public static void clearAll() {
      // Clearing empties both collections and keeps them, so registration keeps working
      // afterwards.
      if (Task.instances != null)
         Task.instances.removeAllElements();

      if (Task.instancesById != null)
         Task.instancesById.clear();
   }

   public static void register(Processable con) {
      Task.instances.addElement(con);

      Task.instancesById.put(new Integer(con.getId()), con);
   }

   public static Processable find(int id) {
      Processable retVal = (Processable)Task.instancesById.get(new Integer(id));

      return retVal;
   }

   public static int count() {
      return Task.instances.size();
   }

   /**
    * Valid indexes are 0 to count()-1; others throw ArrayIndexOutOfBoundsException.
    */
   public static Processable get(int idx) {
      return (Processable)Task.instances.elementAt(idx);
   }

}
