/*
 * An abstract holder of one Object value. setValue does not call onChanged.
 */
package unnamed;

public abstract class ValueHolder {
   private Object value;

   public void onChanged(){

   }

   public Object getValue() {
      return value;
   }

   public void setValue(Object value) {
      this.value = value;
   }
}
