/*
 * Creates an ElevationForm for a track over the current screen and returns it as a cursor
 * listener.
 */
package unnamed;

public class CursorFactory {
   public static CursorListener createCursor(Track track) {
      ScreenItem screen = GuiMaster.getDisplay().getCurrent();
      ElevationForm form = new ElevationForm(track, screen);
      return form;
   }
}
