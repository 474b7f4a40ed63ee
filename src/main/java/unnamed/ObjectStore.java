/*
 * Stores registrations as four-element arrays in a vector, and invokes a callback by integer id
 * through a separate table.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class ObjectStore implements Store {
   private Vector entries = new Vector();

   private Hashtable entriesById = new Hashtable();

   @Override
   public Object register(String key, String value, Callback callback, Object tag) {
      // The order is key, value, callback, tag; the returned array serves as the handle for
      // contains.
      Object[] stored = new Object[] {
            key, value, callback, tag
         };

      this.entries.addElement(stored);

      return stored;
   }

   @Override
   public boolean contains(Object item) {
      // Arrays compare by identity, so only the exact handle returned by register matches.
      return this.entries.contains(item);
   }

   @Override
   public void flush() {
   }

   /**
    * On a hit, passes the tag (index 3) to the callback and returns true; otherwise it returns
    * false.
    */
   public boolean invokeById(int id) {
      boolean retVal = false;

      Object item = this.entriesById.get(new Integer(id));

      if (item != null) {
         Object[] ar = (Object[])item;

         Callback callback = (Callback)ar[2];

         callback.onAction(ar[3]);

         retVal = true;
      }

      return retVal;
   }

}
