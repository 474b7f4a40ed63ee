/*
 * Receives numeric notifications with data, as sent to each registered Notifiable component by
 * AppHolder.notifyComponents.
 */
package unnamed;

public interface Notifiable {
   void onNotify(int code, Object data);

}
