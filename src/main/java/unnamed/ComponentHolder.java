/*
 * Owns a component vector and disposes each entry when disposed; getSharer and getRouter return
 * null in this class.
 */
package unnamed;

import java.util.Vector;

public class ComponentHolder implements Disposable {
   protected Vector components = new Vector();

   public Sharer getSharer() {
      return null;
   }

   public RouteOpener getRouter() {
      return null;
   }

   @Override
   public void dispose() {
      int size = this.components.size();

      for (int i = 0; i < size; i++) {
         Object cur = null;

         // Each entry gets its own try block, so a failing dispose or a ClassCastException from a
         // non-Disposable entry is logged and the rest still run.
         try {
            cur = this.components.elementAt(i);

            Disposable d = (Disposable)cur;

            d.dispose();
         } catch (Exception ex) {
            AppLog.logError("Disposing component[" + i + "] current: \"" + cur + "\" failed! " + ex);
         }
      }

      // The vector is emptied only after every entry has been tried.
      this.components.removeAllElements();
   }

}
