/*
 * Declares four callbacks: selection counts, step changes, state updates and device events.
 */
package unnamed;

public interface Callbacks {
   void onSelect(int count);

   void onChange(int step, int value);

   void onUpdate(int state, TextHolder[] text);

   void onEvent(BtDevice dev, RgbValue value);

}
