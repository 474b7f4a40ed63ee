/*
 * Declares the application's central access points: task lookup by id or index, text, setting and
 * option reads, lifecycle calls, and getters for the MIDlet, map view, panel, stores, listeners,
 * animator, event bus and component vector.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public interface App extends Runnable {
   Processable findTask(int id);

   boolean handleEvent(ItemRenderer obj, GeoPoint2 pointer, boolean doubleClick);

   String loadText(String key) throws IOException, LocalizedException;

   Processable getTask(int index);

   String readSetting(String key);

   void setBusy(boolean busy);

   String readOption(String key);

   void setVersionMismatch(boolean loading);

   MIDlet getMidlet();

   MapView getMapView();

   Panel getPanel();

   void pause();

   void resume();

   boolean isRunning();

   boolean isReady();

   void exit();

   void connectGps();

   SessionHandle getRouteManager();

   ListenerRegistry getListeners();

   Animator getAnimator();

   EventBus getEventBus();

   Store getPrimaryStore();

   Store getSecondaryStore();

   Store getCacheStore();

   Store getTempStore();

   Store getSessionStore();

   /**
    * AppHolder registers, searches and notifies components through this vector, so it must be
    * non-null when those calls run.
    */
   Vector getComponents();

   int getWidth();

   int getHeight();

}
